// Stand-in for the Kotlin analysis API's permissions: whether analysis may run on the event thread. Analysis is a
// plain read of the stand-in trees here, so the flag is only kept.
package org.jetbrains.kotlin.analysis.api.permissions

class KaAnalysisPermissionRegistry {
    var isAnalysisAllowedOnEdt: Boolean = false

    companion object {
        private val instance = KaAnalysisPermissionRegistry()

        fun getInstance(): KaAnalysisPermissionRegistry = instance
    }
}
