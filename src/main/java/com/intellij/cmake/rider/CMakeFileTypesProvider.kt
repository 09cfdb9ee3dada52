package com.intellij.cmake.rider

import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rider.projectView.solutionFileTypes.RiderSolutionType
import com.jetbrains.rider.projectView.solutionFileTypes.SolutionFileTypesProvider

/**
 * This class serves the purpose of generating custom solution type for CMake.
 * It recognises CMakeLists.txt file and uses its parent folder name as solution name.
 */
internal class CMakeFileTypesProvider : SolutionFileTypesProvider {
  /**
   * The solution file is CMakeLists.txt itself, so the folder holding it gives the display name.
   */
  override fun getDisplayName(solutionFile: VirtualFile): String {
    return solutionFile.parent.name
  }

  override fun getSolutionIdeaName(solutionName: String) = "$solutionName.cmake"

  override val supportedTypes: List<RiderSolutionType>
    get() {
      // With the registry flag off, no types are offered and CMakeLists.txt is not recognised as a
      // solution.
      if (Registry.`is`("rider.cpp.enable.cmake.project.provider", false)) return Util.SOLUTION_TYPES

      return emptyList()
    }

  private object Util {
    val SOLUTION_TYPES =
      listOf<RiderSolutionType>(
        object : RiderSolutionType("txt") {
          // Only a file named CMakeLists, in any letter case, with the txt extension checked by
          // the base type.
          override fun match(name: String, extension: String?): Boolean {
            return name.equals("CMakeLists", ignoreCase = true) && super.match(name, extension)
          }
        }
      )
  }
}
