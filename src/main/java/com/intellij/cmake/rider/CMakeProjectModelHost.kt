/*
 * Keeps the protocol-side CMake project model in step with the CMake workspace. A frontend request
 * to load a CMakeLists file marks the project as CMake and selects that file's directory in the
 * workspace. Workspace listener callbacks then schedule syncs, and each sync is tagged with an
 * increasing version pushed into a shared flow. A collector started at construction debounces the
 * flow by 500 ms, builds a snapshot for the newest version, copies it into the protocol model,
 * adds header, resource and CMake dependency files as weak source files, and fires the reload
 * signal. Syncs are ignored until the project is marked as CMake and an initial-sync event has
 * occurred.
 */
package com.intellij.cmake.rider

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.rider.cpp.core.projectModel.RadProjectSnapshotBuilder
import com.intellij.rider.cpp.core.projectModel.replaceAll
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.lang.workspace.OCWorkspaceListener
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rider.model.CMakeProjectModel
import com.jetbrains.rider.model.RadSourceFileSettings
import com.jetbrains.rider.model.cMakeProjectModel
import com.jetbrains.rider.projectView.solution
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch as launchCoroutine

/**
 * This class coordinates IDEA C++ project model and protocol project model for CMake provider.
 * See [RadProjectSnapshotBuilder] for more details.
 */
@Service(Service.Level.PROJECT)
class CMakeProjectModelHost(private val project: Project, private val coroutineScope: CoroutineScope) : LifetimedService() {
  private val model: CMakeProjectModel = project.solution.cMakeProjectModel
  private val projectSnapshotBuilder = RadProjectSnapshotBuilder()
  /**
   * With replay 1 and DROP_OLDEST, tryEmit never fails and only the newest version waits for a
   * slow collector: emitting 3, 4 and 5 in quick succession leaves only 5.
   */
  private val projectSyncFlow = MutableSharedFlow<Long>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
  private val isCMakeProject = AtomicBoolean(false)
  private val initialSyncHappened = AtomicBoolean(false)
  /**
   * Starts at 0, so the first scheduled sync carries version 1.
   */
  private val frontendVersion = AtomicLong(INITIAL_FRONTEND_VERSION)

  init {
    // collectLatest cancels an updateProtocolProjectModel run that is still going when a newer
    // version passes the debounce.
    serviceLifetime.launch {
      projectSyncFlow
        .debounce(500.milliseconds)
        .collectLatest { version -> updateProtocolProjectModel(version) }
    }
  }

  @RequiresBackgroundThread
  fun startSolutionLoad(cmakeListsFile: Path) {
    logger.assertTrue(!isCMakeProject.get(), "Trying to load CMake project twice (different project?). Operation is untested.")

    isCMakeProject.set(true)
    CMakeWorkspace.getInstance(project).selectProjectDir(cmakeListsFile.parent.toFile())

    // If the workspace finished initializing before the frontend asked to load, the listener's
    // initial-sync event has already been dropped by the CMake check, so the sync is started here
    // instead.
    if (initialSyncHappened.get()) {
      scheduleProjectSync(isInitialSync = true)
    }
  }

  fun isCMakeProjectOpened() = isCMakeProject.get()

  /**
   * Initial-sync events (initialization or configuration change) unlock later syncs;
   * workspaceChanged events arriving before any of them are dropped, as is every event while no
   * CMake project has been loaded.
   */
  private fun scheduleProjectSync(isInitialSync: Boolean) {
    if (isInitialSync) {
      initialSyncHappened.set(true)
    } else if (!initialSyncHappened.get()) {
      return
    }

    if (!isCMakeProject.get()) {
      return
    }

    val version = frontendVersion.incrementAndGet()
    logger.info("Scheduling C++ project model sync (with version = ${version})")
    projectSyncFlow.tryEmit(version)
  }

  private suspend fun updateProtocolProjectModel(version: Long) {
    val snapshot = projectSnapshotBuilder.getProjectSnapshot(project, version)
    RadProjectSnapshotBuilder.fillRdSnapshot(model.snapshot, snapshot)

    // The weak source files must be empty after fillRdSnapshot, because they are filled below only
    // from the CMake model.
    assert(model.snapshot.weakSourceFiles.isEmpty()) { "Weak source files should be disabled for Rider" }

    val fallbackSettings = model.snapshot.fallback.value
    val cMakeModel = CMakeWorkspace.getInstance(project).model

    // The weak files are set only when both fallback settings and a loaded CMake model exist; each
    // such file gets the fallback settings under the "Default" name.
    if (fallbackSettings != null && cMakeModel != null) {
      val watchedFiles = (cMakeModel.headerAndResourceFiles + cMakeModel.cMakeDependencyFiles).asSequence()
      model.snapshot.weakSourceFiles.replaceAll(watchedFiles.map { it.path to RadSourceFileSettings(fallbackSettings, "Default") })
    }

    // Fired last, so the frontend reloads only after the snapshot and weak files are complete.
    model.mustReload.fire()
  }

  class CMakeWorkspaceListener(private val project: Project) : OCWorkspaceListener {
    override fun workspaceInitializationFinished(success: Boolean) {
      if (success) {
        getInstance(project).scheduleProjectSync(isInitialSync = true)
      }
    }

    override fun selectedResolveConfigurationChanged() {
      getInstance(project).scheduleProjectSync(isInitialSync = true)
    }

    override fun workspaceChanged(event: OCWorkspaceListener.OCWorkspaceEvent) {
      getInstance(project).scheduleProjectSync(isInitialSync = false)
    }
  }

  class CMakeProjectModelExtListener : SolutionExtListener<CMakeProjectModel> {
    override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: CMakeProjectModel) {
      model.startSolutionLoad.advise(lifetime) { cmakeProjectFile ->
        val cmakeProjectModelHost = getInstance(session.project)

        val cmakeListsPath = Paths.get(cmakeProjectFile)

        // The path is checked before launching, and the load runs on Dispatchers.Default because
        // startSolutionLoad requires a background thread.
        if (Files.exists(cmakeListsPath)) {
          cmakeProjectModelHost.coroutineScope.launchCoroutine(Dispatchers.Default) { cmakeProjectModelHost.startSolutionLoad(cmakeListsPath) }
        } else {
          logger.error("Trying to load CMake project with non-existing path: ${cmakeListsPath}")
        }
      }
    }
  }

  companion object {
    private val logger = Logger.getInstance(CMakeProjectModelHost::class.java)
    private const val INITIAL_FRONTEND_VERSION = 0L

    fun getInstance(project: Project): CMakeProjectModelHost = project.service<CMakeProjectModelHost>()
  }
}
