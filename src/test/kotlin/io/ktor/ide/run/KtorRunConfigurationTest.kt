/*
 * Tests a KtorRunConfiguration built on the one-module project that project() sets up. It covers
 * persistence through writeExternal and readExternal, the checks on the main class, the command
 * line the run state builds, the fragment editor, and the Gradle environment provider registered
 * as executionEnvironmentProvider. Every configuration comes from configuration(), which binds the
 * single module and a main class, so tests differ only in what they change afterwards.
 */
package io.ktor.ide.run

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.task.ExecuteRunConfigurationTask
import host.PluginDescriptor
import host.modules
import host.openProject
import io.ktor.ide.function
import io.ktor.ide.ktFile
import io.ktor.ide.parameter
import org.jdom.Element
import org.jetbrains.plugins.gradle.execution.build.CustomGradleApplicationEnvironmentProvider
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class KtorRunConfigurationTest {
    @TempDir
    lateinit var dir: File

    /**
     * This compile-only servlet API marks the provided scope, so its jar shows whether the
     * classpath includes that scope.
     */
    private val provided = "javax.servlet:javax.servlet-api:4.0.1"

    /** A project whose module "app" has Application.kt with a `main` and Routes.kt without one. */
    private fun project(): Project {
        File(dir, "app").mkdirs()
        File(dir, "app/build.gradle.kts").writeText("implementation(\"io.ktor:ktor-server-netty-jvm:3.0.1\")\ncompileOnly(\"$provided\")")
        val project = openProject(dir)
        // The dependency is also added to the module's provided libraries, which
        // includeProvidedScope puts on or keeps off the classpath.
        project.modules().single().providedLibraries += provided
        ktFile(project, dir, "app/src/main/kotlin/com/example/Application.kt", "com.example", emptyList(),
            function("main", parameter("args", "Array<String>")))
        ktFile(project, dir, "app/src/main/kotlin/com/example/Routes.kt", "com.example", emptyList(), function("routes"))
        return project
    }

    /**
     * Passing null lets a test start from a configuration without the default main class.
     */
    private fun configuration(project: Project, mainClass: String? = "com.example.ApplicationKt") =
        (ktorRunConfigurationType().defaultConfigurationFactory.createConfiguration(project, "app") as KtorRunConfiguration).apply {
            module = project.modules().single()
            setMainClassName(mainClass)
        }

    @Test
    fun `a configuration of the registered type keeps its settings through a write and read`() {
        val project = project()
        val configuration = configuration(project).apply {
            includeProvidedScope = false
            ktorDevelopmentMode = true
        }
        val element = Element("configuration")
        configuration.writeExternal(element)

        // The read target is created without a main class, so the class can only come from the
        // element.
        val read = configuration(project, null)
        read.readExternal(element)
        assertEquals("com.example.ApplicationKt", read.runClass)
        assertEquals(project.modules().single(), read.module)
        assertFalse(read.includeProvidedScope)
        assertTrue(read.ktorDevelopmentMode)
        // A fresh configuration has development mode off, so the true value read back came from
        // the element, not from a default.
        assertFalse(configuration(project).ktorDevelopmentMode)
    }

    @Test
    fun `the check rejects a main class that is not named, not found or has no main`() {
        val project = project()
        // The default configuration passes, so each failure below is caused by its class name
        // alone.
        configuration(project).checkConfiguration()
        // The three cases, in order, are an empty name, an unknown class, and RoutesKt, which
        // exists but has no main.
        val messages = listOf("", "com.example.MissingKt", "com.example.RoutesKt").map { mainClass ->
            assertFailsWith<RuntimeConfigurationException> { configuration(project, mainClass).checkConfiguration() }.message
        }
        assertEquals(listOf(
            "Main class is not specified",
            "Class 'com.example.MissingKt' not found in module 'app'",
            "'main' method not found in class 'com.example.RoutesKt'",
        ), messages)
    }

    @Test
    fun `the run's command line has the main class, the module classpath and the chosen options`() {
        val configuration = configuration(project()).apply { includeProvidedScope = false }
        // Any Executor and an empty ExecutionEnvironment are enough here. The state is cast to
        // KtorRunProfileState to reach its command line.
        fun commandLine() = (configuration.getState(object : Executor {}, ExecutionEnvironment()) as KtorRunProfileState)
            .createCommandLine().command()

        val plain = commandLine()
        // The main class is the last argument, after the options and classpath.
        assertEquals("com.example.ApplicationKt", plain.last())
        // The classpath is the argument right after -classpath.
        val classPath = plain[plain.indexOf("-classpath") + 1]
        assertTrue(File(dir, "app/build/classes/kotlin/main").path in classPath)
        assertTrue("ktor-server-netty-jvm-3.0.1.jar" in classPath)
        // The module's Kotlin output and the netty jar are on the classpath, while the servlet jar
        // is left out because includeProvidedScope is false.
        assertFalse("javax.servlet-api" in classPath)
        // No development flag is passed while the option is off.
        assertFalse(plain.any { it.startsWith("-Dio.ktor.development") })

        configuration.includeProvidedScope = true
        configuration.ktorDevelopmentMode = true
        val developing = commandLine()
        assertTrue("-Dio.ktor.development=true" in developing)
        // With the provided scope on, the servlet jar joins the classpath.
        assertTrue("javax.servlet-api-4.0.1.jar" in developing[developing.indexOf("-classpath") + 1])
    }

    @Test
    fun `the editor carries the settings from one configuration to another and shows the class check's error`() {
        val project = project()
        val source = configuration(project).apply {
            includeProvidedScope = false
            ktorDevelopmentMode = true
        }
        val editor = source.configurationEditor as KtorRunConfigurationFragmentEditor
        // resetFrom loads the source's settings into the editor, and applyTo writes them over the
        // target, replacing its RoutesKt main class.
        editor.resetFrom(source)
        val target = configuration(project, "com.example.RoutesKt")
        editor.applyTo(target)
        assertEquals("com.example.ApplicationKt", target.runClass)
        assertTrue(target.ktorDevelopmentMode)
        assertFalse(target.includeProvidedScope)

        // The fragment with id mainClass gives the same message text as checkConfiguration for a
        // class without main.
        val mainClass = editor.fragments.single { it.id == "mainClass" }
        // A valid class gives no validation errors.
        assertEquals(emptyList(), mainClass.validate(source))
        val noMain = configuration(project, "com.example.RoutesKt")
        assertEquals("'main' method not found in class 'com.example.RoutesKt'", mainClass.validate(noMain).single().message)
    }

    @Test
    fun `the Gradle provider takes Ktor configurations only, and only with the advanced setting on`() {
        val configuration = configuration(project())
        // The provider is instantiated from the implementation attribute of the single
        // executionEnvironmentProvider extension.
        @Suppress("UNCHECKED_CAST")
        val provider = PluginDescriptor.instantiate<CustomGradleApplicationEnvironmentProvider<RunConfiguration>>(
            PluginDescriptor.extensions("executionEnvironmentProvider").single()["implementation"]!!
        )!!
        // This configuration delegates everything to the Ktor one but is not itself a
        // KtorRunConfiguration, so only a type check can reject it.
        val other = object : RunConfiguration by configuration {}
        // Without the ktor.run.using.gradle property, the provider declines even a Ktor
        // configuration.
        assertFalse(provider.isApplicable(ExecuteRunConfigurationTask(configuration)))
        System.setProperty("ktor.run.using.gradle", "true")
        try {
            assertTrue(provider.isApplicable(ExecuteRunConfigurationTask(configuration)))
            assertFalse(provider.isApplicable(ExecuteRunConfigurationTask(other)))
        } finally {
            System.clearProperty("ktor.run.using.gradle")
        }
    }
}
