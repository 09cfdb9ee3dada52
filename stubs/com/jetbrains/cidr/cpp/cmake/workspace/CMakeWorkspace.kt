// Stand-in for the host's CMake workspace: reads the selected folder instead of running CMake.
package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.workspace.OCWorkspaceListener
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class CMakeWorkspace {
  val listeners = CopyOnWriteArrayList<OCWorkspaceListener>()

  @Volatile var model: CMakeModel? = null

  fun selectProjectDir(projectDir: File) {
    val files = projectDir.walk().filter { it.isFile }.sorted().toList()
    model = CMakeModel(
      headerAndResourceFiles = files.filter { it.extension in setOf("h", "hh", "hpp", "hxx") },
      cMakeDependencyFiles = files.filter { it.name == "CMakeLists.txt" || it.extension == "cmake" },
    )
    listeners.forEach { it.workspaceChanged(OCWorkspaceListener.OCWorkspaceEvent()) }
  }

  class CMakeModel(val headerAndResourceFiles: List<File>, val cMakeDependencyFiles: List<File>)

  companion object {
    fun getInstance(project: Project): CMakeWorkspace = project.service()
  }
}
