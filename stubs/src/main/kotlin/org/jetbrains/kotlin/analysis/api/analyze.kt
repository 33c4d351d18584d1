// Stand-in for the Kotlin analysis API's entry point: runs [action] in an analysis session.
package org.jetbrains.kotlin.analysis.api

import org.jetbrains.kotlin.psi.KtElement

@Suppress("UNUSED_PARAMETER")
inline fun <R> analyze(useSiteElement: KtElement, action: KaSession.() -> R): R = KaSession.action()
