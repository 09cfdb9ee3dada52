// Stand-in for the host's logger: writes to standard error.
package com.intellij.openapi.diagnostic

class Logger private constructor(private val category: String) {
  fun info(message: String) = System.err.println("INFO [$category] $message")

  fun error(message: String) = System.err.println("ERROR [$category] $message")

  fun assertTrue(value: Boolean, message: String) {
    if (!value) error(message)
  }

  companion object {
    fun getInstance(cl: Class<*>) = Logger(cl.simpleName)
  }
}
