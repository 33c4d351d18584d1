// Stand-in for the Kotlin analysis API's session provider: the one session (KaSession), entered and left around an
// analysis, with nothing to do on either side.
package org.jetbrains.kotlin.analysis.api.session

import com.intellij.openapi.project.Project
import org.jetbrains.kotlin.analysis.api.KaSession
import org.jetbrains.kotlin.psi.KtElement

class KaSessionProvider private constructor() {
    fun getAnalysisSession(useSiteElement: KtElement): KaSession = KaSession

    fun beforeEnteringAnalysis(session: KaSession, useSiteElement: KtElement) {}

    fun afterLeavingAnalysis(session: KaSession, useSiteElement: KtElement) {}

    companion object {
        private val instance = KaSessionProvider()

        fun getInstance(project: Project) = instance
    }
}
