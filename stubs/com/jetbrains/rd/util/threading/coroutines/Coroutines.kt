// Stand-in for the protocol library's coroutine launch under a lifetime.
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun Lifetime.launch(block: suspend CoroutineScope.() -> Unit) = scope.launch(block = block)
