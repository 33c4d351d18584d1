// The stand-in host's start: reads plugin.xml, opens a project folder, runs the plugin's startup activities
// and shows a settings page named on the command line, or the completion and references at an offset of a
// YAML file, or performs an action for a file.
package host

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.awt.BorderLayout
import java.awt.Dialog
import java.awt.FlowLayout
import java.awt.GraphicsEnvironment
import java.io.File
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JPanel

/** Usage: HostStart <project folder> [settings page id | YAML file in the folder, offset | action id, file in the folder] */
fun main(args: Array<String>) {
    val folder = File(args.getOrNull(0) ?: error("Usage: HostStart <project folder> [settings page id]"))
    val project = openProject(folder)
    println("Opened project ${project.name} with modules ${project.modules().map { it.name }}")
    runStartupActivities(project)
    importProject(project)
    if (args.size > 2 && ActionManager.getInstance().getAction(args[1]) != null) {
        performAction(project, args[1], File(folder, args[2]))
        return
    }
    if (args.size > 2) return showYaml(project, File(folder, args[1]), args[2].toInt())
    if (args.getOrNull(1) == SETTINGS_GEAR) return runBlocking { startupJobs.joinAll(); performSettingsGearActions(project) }
    if (args.getOrNull(1)?.endsWith(".kt") == true) return runBlocking { openInEditor(project, File(folder, args[1])); startupJobs.joinAll() }
    args.getOrNull(1)?.let { showSettings(project, it) }
    runBlocking { startupJobs.joinAll() }
}

private val BUILD_FILES = listOf("build.gradle.kts", "build.gradle", "pom.xml")
private val GRADLE_COORDINATES = Regex("""["']([\w.\-]+):([\w.\-]+):([\w.\-${'$'}{}]+)["']""")
private val MAVEN_DEPENDENCY = Regex(
    """<dependency>\s*<groupId>([^<]+)</groupId>\s*<artifactId>([^<]+)</artifactId>\s*<version>([^<]+)</version>"""
)

/** Opens [folder] as a project: one module per folder that holds a build file. */
fun openProject(folder: File): Project {
    val root = folder.canonicalFile
    val project = Project(root.name)
    root.walkTopDown().onEnter { it.name !in setOf(".git", "build", "target", ".gradle") }.filter { dir ->
        dir.isDirectory && BUILD_FILES.any { File(dir, it).isFile }
    }.forEach { dir ->
        val buildFile = BUILD_FILES.map { File(dir, it) }.first { it.isFile }
        val pattern = if (buildFile.name == "pom.xml") MAVEN_DEPENDENCY else GRADLE_COORDINATES
        val libraries = pattern.findAll(buildFile.readText()).map { it.groupValues.drop(1).joinToString(":") }.toList()
        project.addModule(Module(project, dir.name, dir, libraries))
    }
    return project
}

fun Project.modules(): List<Module> = com.intellij.openapi.project.ProjectUtil.getModules(this).toList()

/** The startup activities that still run: as in the IDE, an activity that waits goes on after the project opens. */
private val startupJobs = mutableListOf<Job>()

/**
 * Runs every registered post-startup activity on [project], in the order plugin.xml lists them; each runs here until
 * it first waits, and then in the background.
 */
fun runStartupActivities(project: Project) {
    for (extension in PluginDescriptor.extensions("postStartupActivity")) {
        val activity = PluginDescriptor.instantiate<ProjectActivity>(extension["implementation"]!!) ?: continue
        startupJobs += CoroutineScope(Dispatchers.Unconfined).launch { activity.execute(project) }
        println("Ran startup activity ${extension["implementation"]}")
    }
}

/** A new instance of the project settings page registered in plugin.xml with [id]. */
fun settingsPage(project: Project, id: String): Configurable {
    val extension = PluginDescriptor.extensions("projectConfigurable").firstOrNull { it["id"] == id }
        ?: error("No settings page with id $id")
    return PluginDescriptor.instantiate(extension["instance"]!!, project)!!
}

/** Shows the settings page [id] of [project] in a window; closing it with OK applies the page's changes. */
fun showSettings(project: Project, id: String) {
    val page = settingsPage(project, id)
    val component = page.createComponent()
    page.reset()
    if (GraphicsEnvironment.isHeadless()) return println("No display: settings page $id closed as with Cancel")
    val dialog = JDialog(null, "${page.displayName}: ${project.name}", Dialog.ModalityType.APPLICATION_MODAL)
    dialog.defaultCloseOperation = JDialog.DISPOSE_ON_CLOSE
    val ok = JButton("OK").apply {
        addActionListener {
            if (page.isModified) page.apply().also { println("Applied settings page $id") }
            dialog.dispose()
        }
    }
    val cancel = JButton("Cancel").apply { addActionListener { dialog.dispose() } }
    dialog.add(component, BorderLayout.CENTER)
    dialog.add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply { add(ok); add(cancel) }, BorderLayout.SOUTH)
    dialog.rootPane.defaultButton = ok
    dialog.pack()
    dialog.setLocationRelativeTo(null)
    dialog.isVisible = true
}
