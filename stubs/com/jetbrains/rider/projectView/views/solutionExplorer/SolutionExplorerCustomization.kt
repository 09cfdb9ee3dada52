// Stand-in for the host's solution explorer customization.
package com.jetbrains.rider.projectView.views.solutionExplorer

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

abstract class SolutionExplorerCustomization(protected val project: Project) {
  open fun getNonImportantActionsForAddGroup(e: AnActionEvent): List<String> = emptyList()
}
