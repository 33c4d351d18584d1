/*
 * Shared helpers for Ktor dependency migration: constants for Gradle build file names and
 * configuration names, conversions between dependency coordinates and "group:artifact[:version]"
 * strings, creation of Kotlin script dependency calls as PSI, and a multiplatform-module check.
 * The two string parsers accept exactly two or three colon-separated parts. When the version is
 * missing, they fill it from the supplied Ktor version, and they return null for any other shape.
 * depToString leaves the version out, so its output is the two-part form those parsers complete.
 * Every member is a stateless top-level value or function.
 */
package io.ktor.initializr.intellij.updates.migration

import com.intellij.buildsystem.model.unified.UnifiedCoordinates
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.util.containers.ContainerUtil
import org.jetbrains.kotlin.config.KotlinFacetSettingsProvider
import org.jetbrains.kotlin.idea.caches.project.isMPPModule
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtPsiFactory

internal val KTOR_EAP_DEP_SUFFIX = "-"

internal val KTOR_EAP_MAVEN_REPO = "https://maven.pkg.jetbrains.space/public/p/ktor/eap/"

internal val GRADLE_FILE_NAMES = listOf("build.gradle", "build.gradle.kts")

/**
 * Held as a set so that a configuration name can be tested for membership.
 */
internal val GRADLE_CONFIGURATIONS: Set<String> = ContainerUtil.set(
    "classpath", "androidApis", "androidTestAnnotationProcessor",
    "androidTestApi", "androidTestApk", "androidTestCompile",
    "androidTestCompileOnly", "androidTestDebugAnnotationProcessor", "androidTestDebugApi",
    "androidTestDebugApk", "androidTestDebugCompile", "androidTestDebugCompileOnly",
    "androidTestDebugImplementation", "androidTestDebugProvided", "androidTestDebugRuntimeOnly",
    "androidTestDebugWearApp", "androidTestImplementation", "androidTestProvided",
    "androidTestRuntimeOnly", "androidTestUtil", "androidTestWearApp",
    "annotationProcessor", "api", "apk", "archives", "compile", "compileOnly",
    "coreLibraryDesugaring", "debugAnnotationProcessor", "debugApi", "debugApk",
    "debugCompile", "debugCompileOnly", "debugImplementation", "debugProvided",
    "debugRuntimeOnly", "debugWearApp", "default", "implementation", "lintChecks",
    "lintClassPath", "lintPublish", "provided", "releaseAnnotationProcessor", "releaseApi",
    "releaseApk", "releaseCompile", "releaseCompileOnly", "releaseImplementation",
    "releaseProvided", "releaseRuntimeOnly", "releaseWearApp", "runtimeOnly",
    "testAnnotationProcessor", "testApi", "testApk", "testCompile",
    "testCompileOnly", "testDebugAnnotationProcessor", "testDebugApi", "testDebugApk",
    "testDebugCompile", "testDebugCompileOnly", "testDebugImplementation", "testDebugProvided",
    "testDebugRuntimeOnly", "testDebugWearApp", "testImplementation", "testProvided",
    "testReleaseAnnotationProcessor", "testReleaseApi", "testReleaseApk", "testReleaseCompile",
    "testReleaseCompileOnly", "testReleaseImplementation", "testReleaseProvided",
    "testReleaseRuntimeOnly", "testReleaseWearApp", "testRuntimeOnly", "testWearApp",
    "wearApp")

internal fun depToString(dependency: UnifiedCoordinates): String = "${dependency.groupId}:${dependency.artifactId}"

// "group:artifact" gets newKtorVersion, "group:artifact:version" keeps its own version
internal fun stringToDep(dependencyString: String, newKtorVersion: String): UnifiedCoordinates? {
    // Destructuring needs three elements, so both branches build a three-item list; any other part
    // count returns null from the whole function, for example "a:b:c:d" or a string with no colon.
    val (group, artifact, version) = dependencyString.split(":").let {
        when (it.size) {
            2 -> listOf(it[0], it[1], newKtorVersion)
            3 -> listOf(it[0], it[1], it[2])
            else -> return null
        }
    }
    return UnifiedCoordinates(group, artifact, version)
}

/**
 * Parses exactly like stringToDep but renders the result back to text: "io.ktor:ktor-client-core"
 * with "1.6.0" gives "io.ktor:ktor-client-core:1.6.0", and a three-part input comes back
 * unchanged.
 */
internal fun stringToDepString(dependencyString: String, newKtorVersion: String): String? {
    val (group, artifact, version) = dependencyString.split(":").let {
        when (it.size) {
            2 -> listOf(it[0], it[1], newKtorVersion)
            3 -> listOf(it[0], it[1], it[2])
            else -> return null
        }
    }
    return "$group:$artifact:$version"
}

/**
 * Builds text such as implementation("g:a:v") and parses it as a Kotlin expression; the dependency
 * string goes between the quotes exactly as given.
 */
internal fun createDependencyKts(project: Project, configuration: String, dependencyString: String): KtExpression {
    return KtPsiFactory(project).createExpression("$configuration(\"$dependencyString\")")
}

internal fun isMppModule(module: Module): Boolean {
    // A missing settings provider or missing settings for the module both yield false.
    val facetSettings = KotlinFacetSettingsProvider.getInstance(module.project)?.getSettings(module)
    return facetSettings != null && facetSettings.isMPPModule
}
