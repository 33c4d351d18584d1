// The stand-in host's start: reads plugin.xml, opens a project folder and runs the plugin's startup activities.
package host

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import kotlinx.coroutines.runBlocking
import java.io.File

/** Usage: HostStart <project folder> */
fun main(args: Array<String>) {
    val folder = File(args.getOrNull(0) ?: error("Usage: HostStart <project folder>"))
    val project = openProject(folder)
    println("Opened project ${project.name} with modules ${project.modules().map { it.name }}")
    runStartupActivities(project)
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
        project.addModule(Module(project, dir.name, libraries))
    }
    return project
}

fun Project.modules(): List<Module> = com.intellij.openapi.project.ProjectUtil.getModules(this).toList()

/** Runs every registered post-startup activity on [project], in the order plugin.xml lists them. */
fun runStartupActivities(project: Project) {
    for (extension in PluginDescriptor.extensions("postStartupActivity")) {
        val activity = PluginDescriptor.instantiate<ProjectActivity>(extension["implementation"]!!) ?: continue
        runBlocking { activity.execute(project) }
        println("Ran startup activity ${extension["implementation"]}")
    }
}
