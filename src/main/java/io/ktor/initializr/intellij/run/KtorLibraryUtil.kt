/*
 * Detects whether a project or module uses Ktor and finds Kotlin main functions that start a Ktor
 * server, either through an engine's EngineMain.main call or through an embeddedServer call.
 * getKtorMainClasses gathers references of both kinds, climbs from each one to its root calling
 * methods, keeps only suitable main functions, and maps them to facade class names with
 * classFqName. The search steps return nothing while the IDE is in dumb mode, and the
 * "ktor.project.testing" system property forces Ktor detection to true.
 */
package io.ktor.initializr.intellij.run

import com.intellij.lang.Language
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiArrayType
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.psi.PsiType
import com.intellij.psi.impl.cache.CacheManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.UsageSearchContext
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiMethodUtil
import com.intellij.util.SmartList
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UFile
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUFile
import org.jetbrains.uast.getMainMethodClass
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.toUElement

/**
 * Cheap word-index filter: only files containing this text are searched for references to the
 * engine main methods.
 */
const val ENGINE_MAIN_WORD = "EngineMain"
/**
 * Receiver types a main call in isKtorApplication must match, compared by fully qualified text.
 */
val KTOR_ENGINE_MAINS = listOf(
    "io.ktor.server.cio.EngineMain",
    "io.ktor.server.tomcat.EngineMain",
    "io.ktor.server.jetty.EngineMain",
    "io.ktor.server.netty.EngineMain"
)

const val EMBEDDED_SERVER_FUNCTION = "embeddedServer"

/**
 * True whenever the testing property is set; otherwise it needs smart mode and a detected Ktor
 * version.
 */
fun hasKtorLibrary(project: Project): Boolean {
    if (System.getProperty("ktor.project.testing") != null) return true
    return !DumbService.isDumb(project) && detectMaxKtorVersion(project) != null
}

/**
 * A null module gives false unless the testing property is set.
 */
fun hasKtorLibrary(module: Module?): Boolean {
    if (System.getProperty("ktor.project.testing") != null) return true
    return module != null &&
            !DumbService.isDumb(module.project) &&
            detectMaxKtorVersion(module) != null
}

/**
 * Needs a non-private main class with a parameterless void main; each statement is taken as itself
 * or its enclosing call. A call with no receiver type counts if it is embeddedServer, and one with
 * a receiver counts if it is main on a listed EngineMain. A missing main or body yields false.
 */
fun isKtorApplication(mainClass: PsiClass): Boolean {
    return PsiMethodUtil.MAIN_CLASS.value(mainClass) &&
            !mainClass.hasModifierProperty(PsiModifier.PRIVATE) &&
            mainClass.methods.firstOrNull { it.name == "main" && !it.hasParameters() && it.returnType == PsiType.VOID }
                ?.body
                ?.statements
                ?.any {
                    val call = it.getUastParentOfType<UCallExpression>(strict = false) ?: return@any false
                    val receiver = call.receiverType
                    if (receiver == null) {
                        call.methodName == EMBEDDED_SERVER_FUNCTION
                    } else {
                        call.methodName == "main" &&
                                KTOR_ENGINE_MAINS.any { receiver.equalsToText(it) }
                    }
                }
            ?: false
}

/**
 * Picks the containing class of the only main method in the same UAST file; with zero or several
 * candidates, for example two classes each with a main, the given class is returned instead.
 */
fun findMainClassCandidate(ktorClass: PsiClass?): PsiClass? {
    ktorClass ?: return null
    val file = ktorClass.getUastParentOfType<UFile>(strict = false)
        ?: return ktorClass

    val mainMethodCandidates = SmartList<UMethod>()
    for (aClass in file.classes) {
        for (method in aClass.methods) {
            if (getMainMethodClass(method) != null) {
                mainMethodCandidates.add(method)
            }
        }
    }
    return if (mainMethodCandidates.size == 1) {
        mainMethodCandidates[0].javaPsi.containingClass
    } else {
        ktorClass
    }
}

/**
 * Empty result when the module is disposed, indexing is running or Ktor is not detected.
 */
fun getKtorMainClasses(module: Module, engineMains: List<PsiMethod>): List<String> {
    if (module.isDisposed || DumbService.isDumb(module.project) || !hasKtorLibrary(module)) {
        return emptyList()
    }

    // Search scope is the module with its dependencies, restricted to Kotlin files.
    val kotlinFileType = Language.findLanguageByID("kotlin")?.associatedFileType
    val moduleScope = GlobalSearchScope.getScopeRestrictedByFileTypes(
        module.moduleContentWithDependenciesScope,
        kotlinFileType,
    )

    val engineMainRefs = getEngineMainReferences(module, moduleScope, engineMains)
        .mapNotNull { it.toUElement() }
    val embeddedServerRefs = getEmbeddedServerReferences(module, moduleScope)

    return (engineMainRefs + embeddedServerRefs)
        .flatMap { engineMain ->
            engineMain
                .findRootCallingMethods(moduleScope)
                .filter { it.name == "main" && it.parameters.size <= 1 }
                .filter {
                    // A parameterless main passes at once; otherwise its one parameter must be an
                    // array of String, and its class must be the file facade, so a top-level main
                    // in com.example Application.kt sits in com.example.ApplicationKt.
                    if (it.parameters.isEmpty()) {
                        return@filter true
                    }

                    val argType = it.parameters[0].type
                    val parentClass = it.getParentOfType<UClass>()
                    val parentFile = it.getParentOfType<UFile>()

                    parentClass?.qualifiedName == parentFile?.classFqName()
                            && argType is PsiArrayType && argType.componentType.equalsToText("java.lang.String")
                }
                .filter {
                    // Drops mains found in dependencies; only files in the module's own content
                    // are kept.
                    val containingUFile = it.getContainingUFile()
                    val file = containingUFile?.sourcePsi?.virtualFile

                    file != null && module.moduleContentScope.contains(file)
                }
        }
        .distinct()
        .mapNotNull { it.getParentOfType<UFile>()?.classFqName() }
}

/**
 * Climbs callers recursively: if main calls start and start calls embeddedServer, the search goes
 * from start to its reference in main, and main, having no references, is returned. References for
 * which toCallExpression gives null are dropped.
 */
private fun UElement.findRootCallingMethods(moduleScope: GlobalSearchScope): List<UMethod> {
    val method = getParentOfType<UMethod>() ?: return emptyList()
    val methodPsi = method.sourcePsi ?: return emptyList()

    val query = ReferencesSearch.search(methodPsi, moduleScope)
    val refs = query.mapNotNull { it.element }
    if (refs.isEmpty()) return listOf(method)

    return refs.asSequence()
        .mapNotNull { it.toCallExpression() }
        .flatMap { it.findRootCallingMethods(moduleScope) }
        .toList()
}

/**
 * For each engine main method, limits the reference search to files holding the EngineMain word
 * and collects the referencing elements.
 */
private fun getEngineMainReferences(
    module: Module,
    moduleScope: GlobalSearchScope,
    engineMains: List<PsiMethod>,
): List<PsiElement> =
    engineMains
        .map { method ->
            val filesWithEngineMain = CacheManager.getInstance(module.project)
                .getFilesWithWord(ENGINE_MAIN_WORD, UsageSearchContext.IN_CODE, moduleScope, true)
                .map { it.virtualFile }

            val engineMainScope = GlobalSearchScope.filesScope(module.project, filesWithEngineMain)
            ReferencesSearch.search(method, engineMainScope).mapNotNull { it.element }
        }
        .flatten()

/**
 * Converts each file containing the word embeddedServer to its UAST element, lets one shared
 * EmbeddedServerSearcher visit them all, and returns the references it collected.
 */
private fun getEmbeddedServerReferences(module: Module, moduleScope: GlobalSearchScope): List<UElement> {
    val filesWithEmbeddedServer = CacheManager.getInstance(module.project)
        .getFilesWithWord(EMBEDDED_SERVER_FUNCTION, UsageSearchContext.IN_CODE, moduleScope, true)
        .mapNotNull { it.getUastParentOfType<UElement>(false) }

    val searcher = EmbeddedServerSearcher()
    filesWithEmbeddedServer.forEach { it.accept(searcher) }

    return searcher.references
}

// Name of the JVM facade class generated for this Kotlin file
fun UFile.classFqName(): String =
    "$packageName.${sourcePsi.name.replace(".kt", "Kt")}"
