/*
 * On any string change, replaces the label text with the step's current location comment and
 * ignores the passed value.
 */
package io.ktor.ide.initializr.settings

import javax.swing.JEditorPane

internal class LocationCommentUpdater(
    private val commentLabel: JEditorPane,
    private val step: KtorProjectSettingsStep,
) : (String) -> Unit {
    override fun invoke(value: String) {
        commentLabel.text = step.locationComment
    }
}
