// Stand-in for the host's solution file types.
package com.jetbrains.rider.projectView.solutionFileTypes

import com.intellij.openapi.vfs.VirtualFile

open class RiderSolutionType(val extension: String) {
  open fun match(name: String, extension: String?): Boolean = extension == this.extension
}

interface SolutionFileTypesProvider {
  val supportedTypes: List<RiderSolutionType>

  fun getDisplayName(solutionFile: VirtualFile): String

  fun getSolutionIdeaName(solutionName: String): String
}
