/*
 * Tests how Ktor run configurations are created on project import, reading them back through
 * RunManager as the runClass of each KtorRunConfiguration. The first path is a Gradle import that
 * finds a main calling EngineMain, gated by the isAutoCreateRunConfiguration setting. The second
 * is the tooling-model path: KtorModelBuilderService reads the application main class,
 * KtorGradleProjectResolverExtension attaches it to a module DataNode, and
 * KtorGradleProjectDataService turns the node into a configuration. The third is a Maven import,
 * which needs both a Ktor server dependency and a main class property in the same pom.
 */
package io.ktor.ide.run

import com.intellij.execution.RunManager
import com.intellij.ktor.gradle.tooling.KtorApplicationGradleModel
import com.intellij.ktor.gradle.tooling.KtorModelBuilderService
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.externalSystem.service.project.IdeModelsProvider
import com.intellij.openapi.project.Project
import host.importProject
import host.openProject
import io.ktor.ide.block
import io.ktor.ide.call
import io.ktor.ide.dot
import io.ktor.ide.function
import io.ktor.ide.ktFile
import io.ktor.ide.objectDeclaration
import io.ktor.ide.parameter
import io.ktor.ide.ref
import io.ktor.ide.settings.KtorSettings
import io.ktor.ide.run.gradle.KtorGradleProjectDataService
import io.ktor.ide.run.gradle.KtorGradleProjectResolverExtension
import org.gradle.api.plugins.ExtensionContainer
import org.gradle.api.plugins.JavaApplication
import org.gradle.api.provider.Property
import org.gradle.tooling.model.idea.IdeaModule
import org.jetbrains.plugins.gradle.service.project.ProjectResolverContext
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertSame

class KtorRunConfigurationCreationTest {
    @TempDir
    lateinit var dir: File

    /**
     * Parent directories are created first so nested paths such as app/build.gradle.kts can be
     * written into the fresh temp dir.
     */
    private fun file(path: String, text: String) = File(dir, path).apply { parentFile.mkdirs() }.writeText(text)

    /**
     * Only configurations of the Ktor type are listed, so configurations of any other type are
     * left out of the result.
     */
    private fun mainClasses(project: Project) =
        RunManager.getInstance(project).getConfigurationsList(ktorRunConfigurationType()).map { (it as KtorRunConfiguration).runClass }

    @Test
    fun `a Gradle import with the setting on creates one selected configuration for a main reaching EngineMain`() {
        file("app/build.gradle.kts", "implementation(\"io.ktor:ktor-server-netty-jvm:3.0.1\")")
        val project = openProject(dir)
        // EngineMain lies in a library, outside every module.
        val engineMain = function("main", parameter("args", "Array<String>"))
        ktFile(project, dir, "lib/io/ktor/server/netty/EngineMain.kt", "io.ktor.server.netty", emptyList(),
            objectDeclaration("EngineMain", engineMain))
        // The call's target is the same engineMain declaration, which is what links the app's main
        // to EngineMain.main.
        ktFile(project, dir, "app/src/main/kotlin/com/example/Application.kt", "com.example", emptyList(),
            function("main", parameter("args", "Array<String>"),
                body = block(dot(ref("EngineMain"), call("main", ref("args"), target = engineMain)))))

        importProject(project)
        // With the setting still off, the import creates nothing.
        assertEquals(emptyList(), mainClasses(project))

        KtorSettings.getInstance(project).isAutoCreateRunConfiguration = true
        importProject(project)
        // Top-level functions in Application.kt belong to the Kotlin file class ApplicationKt,
        // which is therefore the expected runClass.
        assertEquals(listOf("com.example.ApplicationKt"), mainClasses(project))
        val runManager = RunManager.getInstance(project)
        // The new configuration is also the selected one; single() fails if more than one exists.
        assertSame(runManager.allSettings.single(), runManager.selectedConfiguration)
        assertEquals("ApplicationKt", runManager.selectedConfiguration.name)

        importProject(project)
        // A repeat import must not add a duplicate of the existing configuration.
        assertEquals(1, runManager.allSettings.size)
    }

    @Test
    fun `the main class that the Gradle build declares gives one configuration`() {
        file("app/build.gradle.kts", "")
        val project = openProject(dir)
        // The Gradle project's extension container implements only findByType. It returns a
        // JavaApplication whose main class property holds the class name.
        val gradleProject = org.gradle.api.Project {
            object : ExtensionContainer {
                override fun <T> findByType(type: Class<T>): T = type.cast(JavaApplication { Property { "com.example.ApplicationKt" } })
            }
        }
        // The builder is asked for the model keyed by the model class name.
        val model = KtorModelBuilderService().buildAll(KtorApplicationGradleModel::class.java.name, gradleProject)
        val ideaModule = IdeaModule { "app" }
        // putExtraProject ties the model to ideaModule, the same module that
        // populateModuleExtraModels receives below.
        val context = ProjectResolverContext().apply { putExtraProject(ideaModule, model) }
        val node = DataNode(ProjectKeys.MODULE, ModuleData("app", "app"))
        KtorGradleProjectResolverExtension().apply { setProjectResolverContext(context) }.populateModuleExtraModels(ideaModule, node)

        // A configuration is expected only once the data service has processed the populated node.
        KtorGradleProjectDataService().onSuccessImport(listOf(node), null, project, IdeModelsProvider(project))
        assertEquals(listOf("com.example.ApplicationKt"), mainClasses(project))
    }

    @Test
    fun `a Maven import creates a configuration only for a pom with the Ktor server and a main class`() {
        val dependency = "<dependencies><dependency><groupId>io.ktor</groupId><artifactId>ktor-server-core-jvm</artifactId>" +
                "<version>3.0.1</version></dependency></dependencies>"
        // The class name is padded with spaces while the expected runClass has none, so the value
        // must be trimmed on import.
        val mainClass = "<properties><main.class> com.example.ApplicationKt </main.class></properties>"
        file("both/pom.xml", "<project>$mainClass$dependency</project>")
        file("no-main/pom.xml", "<project>$dependency</project>")
        // The third pom has a main class but no Ktor dependency. It uses a different class name,
        // so a wrong match would show up.
        file("no-ktor/pom.xml", "<project>${mainClass.replace("ApplicationKt", "OtherKt")}</project>")
        val project = openProject(dir)

        importProject(project)
        // single() requires exactly one configuration across all three modules.
        val configuration = RunManager.getInstance(project).allSettings.single().configuration as KtorRunConfiguration
        assertEquals("com.example.ApplicationKt", configuration.runClass)
        // The configuration is bound to the module named after the directory of the qualifying
        // pom.
        assertEquals("both", configuration.module?.name)
    }
}
