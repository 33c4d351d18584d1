// Stand-in for the Kotlin analysis API's entry point: runs [action] in an analysis session. (Any PSI element, so that
// the call element interface of the stand-in trees takes it too.)
package org.jetbrains.kotlin.analysis.api

import com.intellij.psi.PsiElement

@Suppress("UNUSED_PARAMETER")
inline fun <R> analyze(useSiteElement: PsiElement, action: KaSession.() -> R): R = KaSession.action()
