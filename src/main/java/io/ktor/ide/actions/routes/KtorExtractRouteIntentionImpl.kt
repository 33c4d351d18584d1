/*
 * Builds the Ktor route extraction intention on a route extraction helper that gets the dialog
 * constructor as its factory.
 */
package io.ktor.ide.actions.routes

import org.jetbrains.kotlin.idea.refactoring.introduce.extractionEngine.ExtractionEngineHelper

class KtorExtractRouteIntentionImpl : KtorExtractRouteIntention() {
    override val helper: ExtractionEngineHelper = KtorRouteExtractionEngineHelper(::KtorExtractRouteDialogImpl)
}
