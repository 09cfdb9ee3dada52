/*
 * Exercises the plugin end to end: loadPlugin and openModel build it as the example host does,
 * then each test fires model signals or workspace callbacks and watches mustReload through a queue
 * of snapshot versions. The registry key is a JVM system property, so every test that depends on
 * it sets it before asserting. Each test instance works in its own temporary folder holding empty
 * CMakeLists.txt, main.cpp and main.h files.
 */
package com.intellij.cmake.rider

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizerCustomizer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RadSourceFileSettings
import com.jetbrains.rider.projectView.solutionFileTypes.SolutionFileTypesProvider
import com.jetbrains.rider.projectView.views.solutionExplorer.SolutionExplorerCustomization
import example.loadPlugin
import example.openModel
import java.io.File
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.test.*

/** One test a job, through what plugin.xml registers, the example playing the host. */
class CMakeJobsTest {
  // The Registry reads this key from system properties, so System.setProperty switches it for the
  // whole JVM.
  private val key = "rider.cpp.enable.cmake.project.provider"
  private val project = Project()
  private val plugin = loadPlugin(project)
  private val workspace = CMakeWorkspace.getInstance(project)
  private val model = openModel(project, plugin)
  // Records the snapshot version at each mustReload, so reload() can both wait for a reload and
  // compare versions between reloads.
  private val reloads = LinkedBlockingQueue<Long>().also { q -> model.mustReload.advise(Lifetime()) { q += model.snapshot.version } }
  private val dir = Files.createTempDirectory("cmake").toFile()
  private val cmakeLists = File(dir, "CMakeLists.txt").path
  init { listOf("CMakeLists.txt", "main.cpp", "main.h").forEach { File(dir, it).createNewFile() } }

  // Gives null on timeout; tests pass 2 seconds where they expect no reload at all.
  private fun reload(seconds: Long = 5) = reloads.poll(seconds, TimeUnit.SECONDS)

  // Compares file names only, because the map keys are full paths under the temporary folder.
  private fun weakFiles() = model.snapshot.weakSourceFiles.keys.map { File(it).name }.toSet()

  @Test
  fun solutionTypeFollowsTheKey() {
    val provider = plugin.filterIsInstance<SolutionFileTypesProvider>().single()
    System.setProperty(key, "true")
    val type = provider.supportedTypes.single()
    // The name match ignores case, while the extension must be exactly txt.
    assertTrue(type.match("CMakeLists", "txt") && type.match("cmakelists", "txt"))
    assertFalse(type.match("Other", "txt") || type.match("CMakeLists", "cmake"))
    // The display name is the name of the folder that holds CMakeLists.txt.
    assertEquals(dir.name, provider.getDisplayName(VirtualFile(File(cmakeLists))))
    assertEquals("a.cmake", provider.getSolutionIdeaName("a"))
    System.setProperty(key, "false")
    // With the key set to false, no solution type is offered.
    assertEquals(emptyList(), provider.supportedTypes)
  }

  @Test
  fun loadFillsWeakSourceFilesButMissingPathLoadsNothing() {
    workspace.listeners.forEach { it.workspaceInitializationFinished(true) }
    model.startSolutionLoad.fire(File(dir, "missing/CMakeLists.txt").path)
    // A path with no CMakeLists.txt behind it gives no reload within two seconds.
    assertNull(reload(2))
    model.startSolutionLoad.fire(cmakeLists)
    assertNotNull(reload())
    // Only the header and CMakeLists.txt become weak source files; main.cpp does not.
    assertEquals(setOf("CMakeLists.txt", "main.h"), weakFiles())
    // Every weak file shares the snapshot's fallback settings under the configuration name
    // Default.
    assertEquals(setOf(RadSourceFileSettings(model.snapshot.fallback.value!!, "Default")), model.snapshot.weakSourceFiles.values.toSet())
  }

  @Test
  fun changesBeforeInitialSyncAreDroppedAndLaterOnesReload() {
    model.startSolutionLoad.fire(cmakeLists)
    // No reload comes while the workspace has not finished initializing.
    assertNull(reload(2))
    workspace.listeners.forEach { it.workspaceInitializationFinished(true) }
    val version = assertNotNull(reload())
    File(dir, "extra.hpp").createNewFile()
    workspace.selectProjectDir(dir)
    // Rescanning the folder fires workspaceChanged, which must give a reload with a higher version
    // that also picks up extra.hpp.
    assertTrue(assertNotNull(reload()) > version)
    assertEquals(setOf("CMakeLists.txt", "main.h", "extra.hpp"), weakFiles())
  }

  @Test
  fun addMenuFollowsKeyAndOpenProjectAndRootsAreNotApplied() {
    val customization = plugin.filterIsInstance<SolutionExplorerCustomization>().single()
    val nonImportant = { customization.getNonImportantActionsForAddGroup(AnActionEvent()) }
    System.setProperty(key, "true")
    assertEquals(listOf("CPP.NewCMakeListsFile"), nonImportant())
    CMakeProjectModelHost.getInstance(project).startSolutionLoad(File(cmakeLists).toPath())
    // Once a solution load has started through the host service, the add group offers nothing
    // non-important.
    assertEquals(emptyList(), nonImportant())
    System.setProperty(key, "false")
    // With the key false, the CMakeLists entry is offered again, even though a project is open.
    assertEquals(listOf("CPP.NewCMakeListsFile"), nonImportant())
    assertFalse(plugin.filterIsInstance<OCRootsSynchronizerCustomizer>().single().shouldApplyRoots())
  }
}
