package io.ktor.ide.actions.routes

/**
 * Asks for the name of the Route extension function that the selected routing code is extracted into.
 */
interface KtorExtractRouteDialog {
    /**
     * @return true if OK was pressed
     */
    fun showAndGet(): Boolean

    fun getExtensionName(): String
}
