// Stand-in for the protocol library's signal and property.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

class Signal<T> {
  private val handlers = CopyOnWriteArrayList<(T) -> Unit>()

  /**
   * Lifetime ignored; rd removes the handler at termination.
   */
  fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    handlers += handler
  }

  fun fire(value: T) = handlers.forEach { it(value) }
}

fun Signal<Unit>.fire() = fire(Unit)

class Property<T>(var value: T)
