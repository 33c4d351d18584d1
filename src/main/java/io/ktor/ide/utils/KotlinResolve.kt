/*
 * Opens Kotlin Analysis API sessions and adds session helpers that resolve a call element to a
 * single function call. From that call they read the receiver type, the target PSI declaration or
 * the fully qualified name. ktorAnalyzeOnEdt runs an action in a session and allows analysis on
 * the EDT only for that call when it was not already allowed. isOneOfAcceptedFunction relies on
 * resolveToCalledFqName, which names constructors by their class.
 */
package io.ktor.ide.utils

import org.jetbrains.kotlin.analysis.api.KaSession
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.permissions.KaAnalysisPermissionRegistry
import org.jetbrains.kotlin.analysis.api.resolution.singleFunctionCallOrNull
import org.jetbrains.kotlin.analysis.api.resolution.symbol
import org.jetbrains.kotlin.analysis.api.symbols.KaCallableSymbol
import org.jetbrains.kotlin.analysis.api.symbols.KaConstructorSymbol
import org.jetbrains.kotlin.analysis.api.symbols.KaFunctionSymbol
import org.jetbrains.kotlin.analysis.api.types.KaType
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.psi.KtCallElement
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtElement

// Runs the analysis, temporarily permitting it on the EDT if it isn't already allowed there.
inline fun <T : Any> ktorAnalyzeOnEdt(
    useSiteKtElement: KtElement,
    action: KaSession.() -> T,
): T {
    val permissionRegistry = KaAnalysisPermissionRegistry.getInstance()
    if (permissionRegistry.isAnalysisAllowedOnEdt) {
        return analyze(useSiteKtElement) {
            action()
        }
    }
    permissionRegistry.isAnalysisAllowedOnEdt = true
    return try {
        analyze(useSiteKtElement) {
            action()
        }
    } finally {
        // This runs in finally so that an exception from the action still restores the flag; false
        // is the right value because this branch is reached only when the flag was off.
        permissionRegistry.isAnalysisAllowedOnEdt = false
    }
}

fun KaSession.receiverType(callExpression: KtCallExpression): KaType? {
    val call = callExpression.resolveToCall()
    val symbol = call?.singleFunctionCallOrNull()
    // The dispatch receiver takes precedence over the extension receiver; if the call has neither,
    // or is not a single function call, the result is null.
    val receiver = symbol?.partiallyAppliedSymbol?.dispatchReceiver
        ?: symbol?.partiallyAppliedSymbol?.extensionReceiver

    return receiver?.type
}

fun KaSession.fqNameForType(type: KaType): FqName? {
    // Types with no expanded class symbol give null.
    return type.expandedSymbol?.classId?.asSingleFqName()
}

public inline fun <reified T : KtElement> KaSession.resolveToCalledDeclaration(ktCallElement: KtCallElement): T? {
    val call = ktCallElement.resolveToCall()?.singleFunctionCallOrNull()
    val declaration = call?.symbol as? KaFunctionSymbol
    // The result is null when the call does not resolve to one function, when the target has no
    // PSI, or when that PSI is not a T.
    return declaration?.psi as? T
}

fun KaSession.isOneOfAcceptedFunction(ktCallElement: KtCallElement, functionFqNames: Collection<String>): Boolean {
    val functionFqName = resolveToCalledFqName(ktCallElement)
    // An unresolved call gives null, which the collection of strings cannot contain, so the result
    // is false.
    return functionFqName?.asString() in functionFqNames
}

fun KaSession.resolveToCalledFqName(ktCallElement: KtCallElement): FqName? {
    val call = ktCallElement.resolveToCall()?.singleFunctionCallOrNull()
    return call?.symbol?.getFqNameIfNonLocal()
}

private fun KaCallableSymbol.getFqNameIfNonLocal(): FqName? =
    if (this is KaConstructorSymbol) {
        containingClassId?.asSingleFqName()
    } else {
        callableId?.asSingleFqName()
    }
