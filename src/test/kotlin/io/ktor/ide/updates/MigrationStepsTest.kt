/*
 * Checks the Ktor migration steps on projects that each test writes into a temporary directory and
 * opens. The tests cover which steps are picked for a pair of versions, and what the dependency,
 * import and replacement steps leave behind. A step is prepared for a module and then run. The
 * assertions then read the declared dependencies, the new import list or the Kotlin file's text.
 */
package io.ktor.ide.updates

import com.intellij.externalSystem.DependencyModifierService
import com.intellij.openapi.project.ProjectUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.impl.light.LightPsiClass
import host.openProject
import io.ktor.ide.block
import io.ktor.ide.call
import io.ktor.ide.dot
import io.ktor.ide.function
import io.ktor.ide.initializr.json.KtorMigrationUtil
import io.ktor.ide.initializr.json.StructuralReplacementDescriptor
import io.ktor.ide.ktFile
import io.ktor.ide.objectDeclaration
import io.ktor.ide.ref
import io.ktor.ide.str
import io.ktor.ide.updates.migration.step.BuildDependencyService
import io.ktor.ide.updates.migration.step.ImportsUpdater
import io.ktor.ide.updates.migration.step.UpdateDeclarations
import io.ktor.ide.updates.migration.step.UpdateDependencies
import io.ktor.ide.updates.migration.step.UpdateImports
import io.ktor.ide.updates.migration.step.getMigrationStepsForModule
import io.ktor.ide.utils.KtorVersionModel
import kotlinx.coroutines.test.runTest
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.name.Name
import org.jetbrains.kotlin.resolve.ImportPath
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals

class MigrationStepsTest {
    /**
     * JUnit gives each test a fresh directory, which the test writes to before opening it as a
     * project.
     */
    @TempDir
    lateinit var dir: File

    /**
     * The !! makes a text that does not parse fail the test at once.
     */
    private fun version(text: String) = KtorVersionModel.parseVersion(text)!!

    /**
     * The name is what the step reports, as in "Replacing: first" below.
     */
    private fun replacement(name: String, search: String, replace: String) =
        StructuralReplacementDescriptor(name, "<replaceConfiguration text='$search' replacement='$replace'/>")

    @Test
    fun `within a major version only dependencies change, across majors code is replaced in order and imports rewritten`() {
        val replacements = listOf(replacement("first", "a", "b"), replacement("second", "c", "d"))
        val migration = KtorMigrationUtil("3.1.2", mapOf(), structuralReplacements = replacements)
        val service = BuildDependencyService.forProject(openProject(dir))
        fun steps(available: String, current: String) =
            getMigrationStepsForModule(migration, service, version(available), version(current)).map { it.name }
        // From 3.0.3, both 3.1.2 and 4.0.0 give only the dependency step. From 2.3.12 to 3.1.2,
        // the two replacements follow it in list order and the import update comes last.
        assertEquals(listOf("Updating Ktor dependencies"), steps("3.1.2", "3.0.3"))
        assertEquals(listOf("Updating Ktor dependencies"), steps("4.0.0", "3.0.3"))
        assertEquals(listOf("Updating Ktor dependencies", "Replacing: first", "Replacing: second", "Updating imports"), steps("3.1.2", "2.3.12"))
    }

    @Test
    fun `dependencies take the new version or their mapping, and class dependencies come where the class resolves and is named`() = runTest {
        File(dir, "app/src").mkdirs()
        File(dir, "app/build.gradle.kts").writeText(
            listOf("io.ktor:ktor-server-core:2.3.12", "io.ktor:ktor-server-host-common:2.3.12", "org.example:pinned:1.0", "org.example:gone:1.0", "org.example:kept:1.0")
                .joinToString("\n", "dependencies {\n", "\n}\n") { "    implementation(\"$it\")" }
        )
        File(dir, "app/src/App.kt").writeText("val sessions = Sessions\nval id = CallId\n")
        File(dir, "app.test/src").mkdirs()
        File(dir, "app.test/build.gradle.kts").writeText("dependencies {\n}\n")
        File(dir, "app.test/src/AppTest.kt").writeText("val sessions = Sessions\n")
        val project = openProject(dir)
        // Sessions and Authentication resolve as library classes but CallId does not.
        // Authentication is named in no source, so of the three only Sessions, named in both
        // modules, adds a dependency.
        JavaPsiFacade.getInstance(project).libraryClasses += listOf("sessions.Sessions", "auth.Authentication").map { LightPsiClass("io.ktor.server.$it") }
        // "sessions.Sessions" maps to io.ktor:ktor-server-sessions through its first segment. The
        // second map renames host-common, pins pinned to 2.0 and maps gone to a bare name.
        val step = UpdateDependencies(
            listOf("sessions.Sessions", "auth.Authentication", "plugins.callid.CallId").associate { "io.ktor.server.$it" to "io.ktor:ktor-server-${it.substringBefore('.')}" },
            mapOf("io.ktor:ktor-server-host-common" to "io.ktor:ktor-server-common", "org.example:pinned" to "org.example:pinned:2.0", "org.example:gone" to "gone"),
            BuildDependencyService.forProject(project),
            version("3.1.2"),
        )
        // "app" sorts before "app.test", so the pair destructures as the main module, then the
        // test module.
        val (app, test) = ProjectUtil.getModules(project).sortedBy { it.name }
        // Each module's step is prepared and run before the next module is prepared.
        listOf(app, test).forEach { step.prepare(it).run() }
        // The list is sorted so that the assertion does not depend on the order of the build file.
        fun declared(module: com.intellij.openapi.module.Module) = DependencyModifierService.getInstance(project).declaredDependencies(module)
            .map { "${it.unifiedDependency.scope} ${it.coordinates.groupId}:${it.coordinates.artifactId}:${it.coordinates.version}" }.sorted()
        // Ktor artifacts take 3.1.2, pinned takes its mapped 2.0, the unmapped kept stays at 1.0,
        // and gone is absent. The test module gets Sessions in testImplementation scope.
        assertEquals(
            listOf("io.ktor:ktor-server-common:3.1.2", "io.ktor:ktor-server-core:3.1.2", "io.ktor:ktor-server-sessions:3.1.2", "org.example:kept:1.0", "org.example:pinned:2.0")
                .map { "implementation $it" },
            declared(app)
        )
        assertEquals(listOf("testImplementation io.ktor:ktor-server-sessions:3.1.2"), declared(test))
    }

    @Test
    fun `old imports take the new prefix as star or single imports, and aliased and already moved ones are kept`() {
        val aliased = ImportPath(FqName("io.ktor.routing.get"), false, Name.identifier("httpGet"))
        val imports = listOf(ImportPath("io.ktor.routing.*"), aliased, ImportPath("io.ktor.server.response.respond"), ImportPath("kotlinx.coroutines.launch"))
        val updater = ImportsUpdater(imports)
        // The star import moves under io.ktor.server. The aliased import, the one already under
        // io.ktor.server and the kotlinx import keep their paths and places.
        updater.replaceImport("io.ktor", "io.ktor.server")
        assertEquals(listOf("io.ktor.server.routing.*", "io.ktor.routing.get", "io.ktor.server.response.respond", "kotlinx.coroutines.launch"), updater.getNewImports().map { it.pathStr })
        // The second entry still equals the original, so the httpGet alias is kept.
        assertEquals(aliased, updater.getNewImports().elementAt(1))
    }

    @Test
    fun `replacements from the template XML and the import update rewrite a Kotlin tree`() = runTest {
        File(dir, "build.gradle.kts").writeText("")
        val project = openProject(dir)
        val callLogging = objectDeclaration("CallLogging")
        ktFile(project, dir, "lib/CallLogging.kt", "io.ktor.features", listOf(), callLogging)
        val body = block(call("install", ref("CallLogging", callLogging)), dot(ref("call"), call("respondText", str("hi"))), call("install", ref("Locations")))
        val file = ktFile(project, dir, "src/App.kt", "app", listOf("io.ktor.features.CallLogging", "io.ktor.routing.*"), function("module", body = body))
        val module = ProjectUtil.getModules(project).single()
        val steps = listOf(
            UpdateDeclarations(replacement("locations", "install(Locations)", "install(Resources)")),
            UpdateDeclarations(replacement("respond", "call.respondText(\$text\$)", "call.respond(\$text\$)")),
            UpdateImports(mapOf("io.ktor.features.CallLogging" to "io.ktor.server.plugins.calllogging.CallLogging"), mapOf("io.ktor.routing" to "io.ktor.server.routing")),
        )
        // Unlike the dependency test, every step is prepared before any of them runs.
        steps.map { it.prepare(module) }.forEach { it.run() }
        // The CallLogging import takes its mapped class and the routing star import its new
        // package. respondText becomes respond with $text$ carrying "hi", Locations becomes
        // Resources, and statement order is kept.
        assertEquals(
            "package app\n\nimport io.ktor.server.plugins.calllogging.CallLogging\nimport io.ktor.server.routing.*\n\n" +
                "fun module() {\ninstall(CallLogging)\ncall.respond(\"hi\")\ninstall(Resources)\n}\n",
            file.text
        )
    }
}
