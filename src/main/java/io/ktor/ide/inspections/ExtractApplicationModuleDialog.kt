/*
 * Abstracts a dialog that asks for a module name and reports cancellation.
 */
package io.ktor.ide.inspections

interface ExtractApplicationModuleDialog {
    /**
     * @return true if performed
     */
    fun showAndGet(): Boolean

    val moduleName: String

    fun wasCanceled(): Boolean

    fun cannotBeCanceled() {
    }
}
