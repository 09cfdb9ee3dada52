// Stand-in for the host's virtual file: a plain java.io.File.
package com.intellij.openapi.vfs

import java.io.File

class VirtualFile(private val file: File) {
  val name: String get() = file.name
  /**
   * Throws at a root, where IntelliJ's parent is null.
   */
  val parent: VirtualFile get() = VirtualFile(file.absoluteFile.parentFile)
}
