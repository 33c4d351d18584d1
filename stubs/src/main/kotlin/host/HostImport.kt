// The stand-in host's import of an opened project's builds: Maven projects to the after-import configurators,
// Gradle module nodes (without models, as no Gradle runs here) to the resolver extensions and data services.
package host

import com.intellij.execution.CommonJavaRunConfigurationParameters
import com.intellij.execution.RunManager
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.externalSystem.model.project.ProjectData
import com.intellij.openapi.externalSystem.service.project.IdeModelsProvider
import com.intellij.openapi.externalSystem.service.project.manage.AbstractProjectDataService
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import org.gradle.tooling.model.idea.IdeaModule
import org.jetbrains.idea.maven.dom.MavenDomUtil
import org.jetbrains.idea.maven.dom.model.MavenDomProjectModel.Companion.childText
import org.jetbrains.idea.maven.importing.MavenAfterImportConfigurator
import org.jetbrains.idea.maven.importing.MavenModuleType
import org.jetbrains.idea.maven.importing.MavenProjectWithModules
import org.jetbrains.idea.maven.importing.ModuleWithType
import org.jetbrains.idea.maven.project.MavenProject
import org.jetbrains.plugins.gradle.service.project.AbstractProjectResolverExtension
import org.jetbrains.plugins.gradle.service.project.ProjectResolverContext
import java.io.File

/**
 * Before the Maven hand-off, each pom's provided dependencies are added to its module as
 * group:artifact:version strings. The other modules are grouped by external root path, and those
 * without one are skipped. Each group gets freshly made resolvers that share one context. Last,
 * each run configuration is printed with its main class.
 */
fun importProject(project: Project) {
    val mavenProjects = project.modules().filter { File(it.dir, "pom.xml").isFile }.map { module ->
        val pom = LocalFileSystem.getInstance().findFileByIoFile(File(module.dir, "pom.xml"))!!
        // The import learns the dependencies' scopes.
        MavenDomUtil.getMavenDomProjectModel(project, pom)?.findElements("dependencies/dependency")
            ?.filter { childText(it, "scope") == "provided" }
            ?.forEach { module.providedLibraries += listOf("groupId", "artifactId", "version").joinToString(":") { name -> childText(it, name) ?: "" } }
        MavenProjectWithModules(MavenProject(pom), true, listOf(ModuleWithType(module, MavenModuleType.SINGLE_MODULE)))
    }
    if (mavenProjects.isNotEmpty()) {
        for (extension in PluginDescriptor.extensions("afterImportConfigurator")) {
            PluginDescriptor.instantiate<MavenAfterImportConfigurator>(extension["implementation"]!!)
                ?.afterImport(MavenAfterImportConfigurator.Context(project, mavenProjects.asSequence()))
        }
    }
    project.modules().filter { !File(it.dir, "pom.xml").isFile }.groupBy { ExternalSystemApiUtil.getExternalRootProjectPath(it) }.forEach { (root, modules) ->
        if (root == null) return@forEach
        val context = ProjectResolverContext()
        val resolvers = PluginDescriptor.extensions("projectResolve").mapNotNull {
            PluginDescriptor.instantiate<AbstractProjectResolverExtension>(it["implementation"]!!)?.apply { setProjectResolverContext(context) }
        }
        val nodes = modules.map { module ->
            DataNode(ProjectKeys.MODULE, ModuleData(module.name, module.name)).also { node ->
                resolvers.forEach { it.populateModuleExtraModels(IdeaModule { module.name }, node) }
            }
        }
        for (extension in PluginDescriptor.extensions("externalProjectDataService")) {
            val service = PluginDescriptor.instantiate<AbstractProjectDataService<ModuleData, *>>(extension["implementation"]!!) ?: continue
            // Only onSuccessImport is called here, with no importData call before it as in the
            // IDE's own import.
            if (service.getTargetDataKey() == ProjectKeys.MODULE) service.onSuccessImport(nodes, ProjectData(root), project, IdeModelsProvider(project))
        }
    }
    for (settings in RunManager.getInstance(project).allSettings) {
        val configuration = settings.configuration
        val mainClass = (configuration as? CommonJavaRunConfigurationParameters)?.runClass
        println("Run configuration ${settings.name} (${configuration.factory.type.displayName}): main class $mainClass")
    }
}
