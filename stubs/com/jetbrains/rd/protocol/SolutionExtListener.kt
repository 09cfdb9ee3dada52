// Stand-in for the host's solution model extension listener.
package com.jetbrains.rd.protocol

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.util.lifetime.Lifetime

interface SolutionExtListener<T> {
  fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: T)
}
