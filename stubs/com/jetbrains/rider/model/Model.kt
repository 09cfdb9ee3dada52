// Stand-in for the host's protocol model.
package com.jetbrains.rider.model

import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

class Solution {
  internal val cMakeModel = CMakeProjectModel()
}

val Solution.cMakeProjectModel: CMakeProjectModel get() = cMakeModel

class CMakeProjectModel {
  val snapshot = RadProjectSnapshot()
  val startSolutionLoad = Signal<String>()
  val mustReload = Signal<Unit>()
}

class RadProjectSnapshot {
  @Volatile var version = 0L
  val fallback = Property<RadFallbackSettings?>(null)
  val weakSourceFiles: MutableMap<String, RadSourceFileSettings> = LinkedHashMap()
}

data class RadFallbackSettings(val includeDirs: List<String>)

data class RadSourceFileSettings(val settings: RadFallbackSettings, val configurationName: String)
