/*
 * Decides whether a named function contains a call that starts a Ktor application. During indexing
 * it matches the source text of dot-qualified expressions against KTOR_APPLICATION_METHODS plus
 * "embeddedServer". Otherwise it opens an analysis session and resolves each call element's fully
 * qualified name against KTOR_APPLICATION_METHODS alone.
 */
package io.ktor.ide.utils

import com.intellij.openapi.project.DumbService
import com.intellij.psi.util.PsiTreeUtil
import io.ktor.ide.KTOR_APPLICATION_METHODS
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.psi.KtCallElement
import org.jetbrains.kotlin.psi.KtDotQualifiedExpression
import org.jetbrains.kotlin.psi.KtNamedFunction

fun hasKtorApplicationCall(ktNamedFunction: KtNamedFunction): Boolean {
    // Indexes are unavailable in dumb mode, so resolution cannot run and the text-based check is
    // used instead.
    return if (DumbService.isDumb(ktNamedFunction.project)) {
        hasKtorApplicationCallDumb(ktNamedFunction)
    } else {
        hasKtorApplicationCallSmart(ktNamedFunction)
    }
}

private fun hasKtorApplicationCallDumb(ktNamedFunction: KtNamedFunction): Boolean {
    val calls = PsiTreeUtil.findChildrenOfAnyType(ktNamedFunction, false, KtDotQualifiedExpression::class.java)
    val ktorMains =
        KTOR_APPLICATION_METHODS + "embeddedServer"
    // This is a plain prefix match on source text, so the result depends on how the call is
    // written, for example whether it is qualified.
    return calls.any { call -> ktorMains.any { call.text.startsWith(it) } }
}

private fun hasKtorApplicationCallSmart(ktNamedFunction: KtNamedFunction): Boolean {
    val ktorCall = hasCallInFunction(ktNamedFunction, KTOR_APPLICATION_METHODS)
    return ktorCall != null
}

private fun hasCallInFunction(ktNamedFunction: KtNamedFunction, callNames: Collection<String>): KtCallElement? {
    return analyze(ktNamedFunction) {
        // find stops at the first call that resolves to an accepted name and returns null when
        // none does.
        PsiTreeUtil.findChildrenOfAnyType(ktNamedFunction, false, KtCallElement::class.java).find { ktCallElement ->
            isOneOfAcceptedFunction(ktCallElement, callNames)
        }
    }
}
