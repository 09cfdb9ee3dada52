// Stand-in for the protocol library's lifetime: a coroutine scope.
package com.jetbrains.rd.util.lifetime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class Lifetime {
  internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}
