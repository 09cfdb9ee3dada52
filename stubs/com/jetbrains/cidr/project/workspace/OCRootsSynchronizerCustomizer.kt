// Stand-in for the host's roots synchronizer customizer.
package com.jetbrains.cidr.project.workspace

abstract class OCRootsSynchronizerCustomizer {
  abstract fun shouldApplyRoots(): Boolean
}
