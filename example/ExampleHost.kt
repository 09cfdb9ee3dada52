// Example host: plays the IDE's part, printing what each registered class answers for a CMakeLists.txt.
package example

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.lang.workspace.OCWorkspaceListener
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizerCustomizer
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.CMakeProjectModel
import com.jetbrains.rider.model.cMakeProjectModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.projectView.solutionFileTypes.SolutionFileTypesProvider
import com.jetbrains.rider.projectView.views.solutionExplorer.SolutionExplorerCustomization
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Creates each class that plugin.xml names; its workspace listeners join the CMake workspace. */
fun loadPlugin(project: Project): List<Any> {
  // The !! makes a missing plugin.xml fail at once with a NullPointerException.
  val descriptor = Project::class.java.getResource("/META-INF/plugin.xml")!!.readText()
  // Each implementation= or class= attribute value becomes one instance, in descriptor order, so a
  // name listed twice is created twice.
  val plugin = Regex("""(?:implementation|class)="([^"]+)"""").findAll(descriptor).map {
    // single() throws unless the class has exactly one public constructor.
    val constructor = Class.forName(it.groupValues[1]).constructors.single()
    // A constructor with parameters is given the project as its only argument.
    if (constructor.parameterCount == 0) constructor.newInstance() else constructor.newInstance(project)
  }.toList()
  // Joining the project's single CMakeWorkspace service lets later workspace callbacks reach the
  // plugin's listeners.
  CMakeWorkspace.getInstance(project).listeners += plugin.filterIsInstance<OCWorkspaceListener>()
  return plugin
}

/** Creates the solution's CMake model and hands it to the extension listeners. */
fun openModel(project: Project, plugin: List<Any>): CMakeProjectModel {
  // The model is held by the project's Solution service, so repeated calls for one project return
  // the same model.
  val model = project.solution.cMakeProjectModel
  plugin.filterIsInstance<SolutionExtListener<CMakeProjectModel>>().forEach { it.extensionCreated(Lifetime(), ClientProjectSession(project), model) }
  return model
}

fun main(args: Array<String>) {
  val project = Project()
  val plugin = loadPlugin(project)
  // args[0] must be given; a missing argument throws.
  val file = File(args[0]).absoluteFile
  val provider = plugin.filterIsInstance<SolutionFileTypesProvider>().single()
  // For CMakeLists.txt the type is asked about ("CMakeLists", "txt"); with no match a notice is
  // printed and main stops.
  if (provider.supportedTypes.none { it.match(file.nameWithoutExtension, file.extension) }) return println("$file does not open as a solution")
  val name = provider.getDisplayName(VirtualFile(file))
  println("Solution: $name, IDEA name ${provider.getSolutionIdeaName(name)}")
  val customization = plugin.filterIsInstance<SolutionExplorerCustomization>().single()
  // A lambda, so the Add group is printed both before and after the solution loads.
  val printAddGroup = { println("Add group, non-important: ${customization.getNonImportantActionsForAddGroup(AnActionEvent())}") }
  printAddGroup()

  val model = openModel(project, plugin)
  val reloaded = CountDownLatch(1)
  // Subscribed before startSolutionLoad fires, so a reload raised during the fire is still
  // counted.
  model.mustReload.advise(Lifetime()) { reloaded.countDown() }
  // Initialization is reported first; the tests show no reload comes before it.
  CMakeWorkspace.getInstance(project).listeners.forEach { it.workspaceInitializationFinished(true) }
  model.startSolutionLoad.fire(file.path)
  // Waits at most five seconds, and reads the snapshot only once the latch has opened.
  println(if (reloaded.await(5, TimeUnit.SECONDS)) "Snapshot version ${model.snapshot.version}, fallback ${model.snapshot.fallback.value}" else "The model was not reloaded")
  model.snapshot.weakSourceFiles.forEach { println("Weak source file ${it.key}: ${it.value}") }
  printAddGroup()
  println("Roots applied: ${plugin.filterIsInstance<OCRootsSynchronizerCustomizer>().single().shouldApplyRoots()}")
}
