// Stand-in for the host's snapshot builder: the fallback is the folders holding headers.
package com.intellij.rider.cpp.core.projectModel

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.rider.model.RadFallbackSettings
import com.jetbrains.rider.model.RadProjectSnapshot

class RadProjectSnapshotBuilder {
  class Snapshot(val version: Long, val fallback: RadFallbackSettings?)

  fun getProjectSnapshot(project: Project, version: Long): Snapshot {
    val model = CMakeWorkspace.getInstance(project).model
    return Snapshot(version, model?.let { RadFallbackSettings(it.headerAndResourceFiles.map { file -> file.parent }.distinct()) })
  }

  companion object {
    fun fillRdSnapshot(rdSnapshot: RadProjectSnapshot, snapshot: Snapshot) {
      rdSnapshot.version = snapshot.version
      rdSnapshot.fallback.value = snapshot.fallback
      rdSnapshot.weakSourceFiles.clear()
    }
  }
}

fun <K, V> MutableMap<K, V>.replaceAll(entries: Sequence<Pair<K, V>>) {
  clear()
  putAll(entries)
}
