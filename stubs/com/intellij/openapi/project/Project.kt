// Stand-in for the host's project: creates each service once, on request.
package com.intellij.openapi.project

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class Project {
  private val services = HashMap<Class<*>, Any>()
  private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  // Not computeIfAbsent: a service's constructor may ask for another service.
  @Synchronized
  fun <T : Any> getService(serviceClass: Class<T>): T = serviceClass.cast(services[serviceClass] ?: run {
    val constructor = serviceClass.constructors.single()
    val arguments = constructor.parameterTypes.map { if (it == CoroutineScope::class.java) coroutineScope else this }
    constructor.newInstance(*arguments.toTypedArray()).also { services[serviceClass] = it }
  })
}
