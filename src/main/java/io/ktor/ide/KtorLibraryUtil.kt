/*
 * Finds Ktor server entry points in an IDE project. The hasKtorLibrary checks gate all work: they
 * pass when the testing property is set, or when indexing is finished and a Ktor version is
 * detected. getKtorMainClasses uses the word index to pick Kotlin files that mention EngineMain or
 * embeddedServer, then finds references to the given engine main methods and to embedded-server
 * calls. It climbs each call chain to the methods that nothing calls, keeps the main methods in
 * the module's own content and returns their file facade class names. isKtorApplication and
 * findMainClassCandidate examine a single class instead.
 */
package io.ktor.ide

import com.intellij.lang.Language
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiTypes
import com.intellij.psi.impl.cache.CacheManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.UsageSearchContext
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiMethodUtil
import com.intellij.util.SmartList
import org.jetbrains.kotlin.idea.caches.resolve.resolveToCall
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.resolve.descriptorUtil.fqNameOrNull
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UFile
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUFile
import org.jetbrains.uast.getMainMethodClass
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.toUElement

/**
 * Index word used to narrow the files before the slower reference searches run.
 */
const val ENGINE_MAIN_WORD = "EngineMain"

val KTOR_ENGINE_MAINS = listOf(
    "io.ktor.server.cio.EngineMain",
    "io.ktor.server.tomcat.EngineMain",
    "io.ktor.server.jetty.EngineMain",
    "io.ktor.server.netty.EngineMain"
)

const val EMBEDDED_SERVER_FUNCTION = "embeddedServer"

val EMBEDDED_SERVER_FUNCTION_FQNAMES = listOf(
    "io.ktor.server.engine.embeddedServer",
    "io.ktor.engine.embeddedServer"
)

/**
 * Ktor's Application, Route and Routing classes: 1.x names first, then those of 2.0 and later.
 */
val APPLICATION_CLASSES = listOf("io.ktor.application.Application", "io.ktor.server.application.Application")

val ROUTE_CLASSES = listOf("io.ktor.routing.Route", "io.ktor.server.routing.Route")

val ROUTING_CLASSES = listOf("io.ktor.routing.Routing", "io.ktor.server.routing.Routing")

/**
 * Detection needs the indexes, so in dumb mode this returns false unless the testing property is
 * set.
 */
fun hasKtorLibrary(project: Project) =
    when {
        System.getProperty("ktor.project.testing") != null ||
                (!DumbService.isDumb(project) && detectMaxKtorVersion(project) != null) -> true
        else -> false
    }

/**
 * A null module gives false unless the testing property is set.
 */
fun hasKtorLibrary(module: Module?) =
    when {
        System.getProperty("ktor.project.testing") != null ||
                (module != null && !DumbService.isDumb(module.project) && detectMaxKtorVersion(module) != null) -> true
        else -> false
    }

@JvmName("projectHasKtorLibrary")
fun Project.hasKtorLibrary() = hasKtorLibrary(this)

@JvmName("moduleHasKtorLibrary")
fun Module?.hasKtorLibrary() = hasKtorLibrary(this)

/**
 * Like hasKtorLibrary, for the libraries whose `group:artifact` starts with one of the prefixes.
 */
private fun hasLibrary(project: Project, vararg prefixes: String) =
    System.getProperty("ktor.project.testing") != null ||
            (!DumbService.isDumb(project) && prefixes.any { detectMaxVersion(project, it) != null })

private fun hasLibrary(module: Module?, vararg prefixes: String) =
    System.getProperty("ktor.project.testing") != null ||
            (module != null && !DumbService.isDumb(module.project) && prefixes.any { detectMaxVersion(module, it) != null })

fun hasKtorServerLibrary(project: Project) = hasLibrary(project, KTOR_SERVER_PREFIX)

fun hasKtorServerLibrary(module: Module?) = hasLibrary(module, KTOR_SERVER_PREFIX)

@JvmName("moduleHasKtorServerLibrary")
fun Module?.hasKtorServerLibrary() = hasKtorServerLibrary(this)

fun hasKtorServerOrClientLibrary(project: Project) = hasLibrary(project, KTOR_SERVER_PREFIX, KTOR_CLIENT_PREFIX)

@JvmName("moduleHasKtorServerOrClientLibrary")
fun Module?.hasKtorServerOrClientLibrary() = hasLibrary(this, KTOR_SERVER_PREFIX, KTOR_CLIENT_PREFIX)

/**
 * True for a non-private main class whose parameterless void main contains a statement inside one
 * of two calls: main on a receiver whose type is one of the known EngineMain classes, or
 * embeddedServer when the receiver type is unknown.
 */
fun isKtorApplication(mainClass: PsiClass) = when {
    PsiMethodUtil.MAIN_CLASS.value(mainClass) && !mainClass.hasModifierProperty("private") -> {
        mainClass
            .methods
            .find { it.name == "main" && !it.hasParameters() && it.returnType == PsiTypes.voidType() }
            ?.body
            ?.statements
            ?.any { statement ->
                statement.getUastParentOfType<UCallExpression>(false)
                    ?.let { uCallExpression ->
                        uCallExpression.receiverType?.let {
                            // When a receiver type exists but is not an engine main, this yields
                            // false, so the embeddedServer fallback applies only when there is no
                            // receiver type.
                            uCallExpression.methodName == "main" && KTOR_ENGINE_MAINS.any { main -> it.equalsToText(main) }
                        } ?: (uCallExpression.methodName == "embeddedServer")
                    } ?: false
            } ?: false
    }
    else -> false
}

/**
 * With exactly one main method in the class's file, returns that method's containing class, for
 * example the facade of a top-level Kotlin main. With none, several, or no UAST file, the given
 * class is returned unchanged, and null input gives null.
 */
fun findMainClassCandidate(ktorClass: PsiClass?): PsiClass? {
    ktorClass ?: return null
    val file = ktorClass.getUastParentOfType<UFile>() ?: return ktorClass
    val candidates = SmartList<UMethod>()
    file.classes.forEach { uClass ->
        uClass.methods.forEach { method ->
            if (getMainMethodClass(method) != null) {
                candidates.add(method)
            }
        }
    }

    return if (candidates.size == 1) candidates[0].javaPsi.containingClass else ktorClass
}

fun getKtorMainClasses(module: Module, engineMains: List<PsiMethod>): List<String> {
    if (module.isDisposed) {
        return emptyList()
    }

    val project = module.project

    // Reference search needs the indexes, and a module without Ktor has nothing to find.
    if (DumbService.isDumb(project) || !hasKtorLibrary(module)) {
        return emptyList()
    }

    val kotlinFileType = Language.findLanguageByID("kotlin")?.associatedFileType
    // Searches cover Kotlin files in the module's content and its dependencies. Results are
    // narrowed to the module's own content later.
    val moduleScope = GlobalSearchScope.getScopeRestrictedByFileTypes(module.moduleContentWithDependenciesScope, kotlinFileType)

    val engineMainRefs = getEngineMainReferences(module, moduleScope, engineMains)
        .mapNotNull { it.toUElement() }

    val embeddedServerRefs = getEmbeddedServerReferences(module, moduleScope)

    // Roots must be main methods whose file lies in this module's content, which drops mains from
    // dependencies. distinct removes duplicates reached through several call paths before they are
    // mapped to names.
    return (engineMainRefs + embeddedServerRefs)
        .flatMap { findRootCallingMethods(it, moduleScope) }
        .filter { mainMethod ->
            getMainMethodClass(mainMethod) != null &&
                    mainMethod
                        .getContainingUFile()
                        ?.sourcePsi
                        ?.virtualFile
                        ?.let { module.moduleContentScope.contains(it) } ?: false
        }
        .distinct()
        .mapNotNull {
            // For example, Application.kt in package com.example yields com.example.ApplicationKt.
            it.getParentOfType<UFile>()?.classFqName()
        }
}

// Walks up the call hierarchy to the methods that are not called from anywhere in the scope
private fun findRootCallingMethods(element: UElement, moduleScope: GlobalSearchScope, visited: MutableSet<PsiElement> = mutableSetOf()): List<UMethod> {
    // A reference outside any method, or a method already walked (recursion), has no root and is dropped.
    val method = element.getParentOfType<UMethod>() ?: return emptyList()
    val methodPsi = method.sourcePsi?.takeIf { visited.add(it) } ?: return emptyList()
    val refs = ReferencesSearch.search(methodPsi, moduleScope).mapNotNull { it.element }
    // A method with no callers in the scope is a root. Otherwise each caller's enclosing call is
    // followed recursively and all roots found are merged.
    if (refs.isEmpty()) {
        return listOf(method)
    }
    return refs.asSequence().mapNotNull { it.getUastParentOfType<UCallExpression>() }.flatMap { findRootCallingMethods(it, moduleScope, visited) }.toList()
}

/**
 * For each engine main method, references are searched only in files whose index entries contain
 * the word EngineMain.
 */
private fun getEngineMainReferences(module: Module, moduleScope: GlobalSearchScope, engineMains: List<PsiMethod>): List<PsiElement> {
    return engineMains.map { engineMain ->
        CacheManager.getInstance(module.project)
            .getFilesWithWord(ENGINE_MAIN_WORD, UsageSearchContext.IN_CODE, moduleScope, true)
            .map { it.virtualFile }
            .let { GlobalSearchScope.filesScope(module.project, it) }
            .let { ReferencesSearch.search(engineMain, it) }
            .mapNotNull { it.element }
    }.flatten()
}

/**
 * Files containing the word embeddedServer are converted to UAST and walked by one
 * EmbeddedServerSearcher, whose collected references are returned.
 */
private fun getEmbeddedServerReferences(module: Module, moduleScope: GlobalSearchScope): List<UElement> {
    return CacheManager.getInstance(module.project)
        .getFilesWithWord(EMBEDDED_SERVER_FUNCTION, UsageSearchContext.IN_CODE, moduleScope, true)
        .mapNotNull { it.getUastParentOfType<UElement>(false) }
        .let { EmbeddedServerSearcher().apply { it.forEach { it.accept(this) } } }
        .references
}

/**
 * Resolves the call and compares the resolved function's fully qualified name with both known
 * embeddedServer names. An unresolved call gives false.
 */
fun isEmbeddedServerCall(callExpression: KtCallExpression): Boolean {
    return callExpression.resolveToCall()?.resultingDescriptor?.fqNameOrNull()?.asString()?.let { fqName ->
        fqName in EMBEDDED_SERVER_FUNCTION_FQNAMES
    } ?: false
}

/**
 * A purely textual check: the receiver must be written as Application, as in fun
 * Application.module(), and some import must contain io.ktor.server.application.
 */
fun isApplicationExtension(function: KtNamedFunction): Boolean {
    return function.receiverTypeReference?.text == "Application" &&
            function.containingKtFile.importDirectives.any {
                (it.importedFqName?.asString() ?: "").contains("io.ktor.server.application")
            }
}

// Name of the JVM facade class generated for this Kotlin file (no package prefix in the default package)
fun UFile.classFqName(): String =
    "${packageName.takeIf { it.isNotEmpty() }?.plus(".") ?: ""}${sourcePsi.name.replace(".kt", "Kt")}"

/**
 * Whether the UAST element is a call of embeddedServer, as isEmbeddedServerCall decides.
 */
fun isEmbeddedServerCallElement(element: UElement): Boolean =
    (element.sourcePsi as? KtCallExpression)?.let { isEmbeddedServerCall(it) } ?: false
