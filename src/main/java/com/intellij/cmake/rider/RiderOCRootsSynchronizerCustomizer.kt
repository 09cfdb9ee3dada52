package com.intellij.cmake.rider

import com.jetbrains.cidr.project.workspace.OCRootsSynchronizerCustomizer

/**
 * Disables adding roots to workspace model for CMake projects.
 */
class RiderOCRootsSynchronizerCustomizer : OCRootsSynchronizerCustomizer() {
  /**
   * Always false, so no roots are added to the workspace model.
   */
  override fun shouldApplyRoots(): Boolean = false
}
