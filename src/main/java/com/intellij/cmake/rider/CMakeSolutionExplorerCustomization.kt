/*
 * Chooses which actions the solution explorer's Add group treats as non-important. When the
 * registry flag is off or no CMake project has been loaded, that list holds only the
 * new-CMakeLists action id. Otherwise, the base class list is used.
 */
package com.intellij.cmake.rider

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rider.projectView.views.solutionExplorer.SolutionExplorerCustomization

/**
 * Customize solution explorer for CMake project.
 */
internal class CMakeSolutionExplorerCustomization(project: Project) : SolutionExplorerCustomization(project) {
  override fun getNonImportantActionsForAddGroup(e: AnActionEvent): List<String> {
    return if (shouldShowCMakeFileTemplates(e))
      super.getNonImportantActionsForAddGroup(e)
    else listOf(
      "CPP.NewCMakeListsFile"
    )
  }

  /**
   * The registry flag and the host state are read on every call, so the result follows their
   * current values.
   */
  private fun shouldShowCMakeFileTemplates(e: AnActionEvent): Boolean {
    val cmakeProjectModelHost = CMakeProjectModelHost.getInstance(project)

    if (!Registry.`is`("rider.cpp.enable.cmake.project.provider", false)) {
      return false
    }

    return cmakeProjectModelHost.isCMakeProjectOpened()
  }
}
