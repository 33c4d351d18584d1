package io.ktor.ide.actions.routes

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClassType
import io.ktor.ide.ROUTE_CLASSES
import io.ktor.ide.isEqualTo
import io.ktor.ide.superTypesWithSelf
import org.jetbrains.kotlin.idea.refactoring.introduce.extractionEngine.ExtractableCodeDescriptor
import org.jetbrains.kotlin.idea.refactoring.introduce.extractionEngine.ExtractionEngineHelper

/**
 * Shapes the extracted function into a Route extension named in the dialog that [dialogFactory] builds from the
 * project and the suggested name.
 */
class KtorRouteExtractionEngineHelper(
    private val dialogFactory: (Project, String) -> KtorExtractRouteDialog
) : ExtractionEngineHelper() {

    override fun configureAndRun(
        project: Project,
        editor: Editor,
        descriptor: ExtractableCodeDescriptor,
        onFinish: (ExtractableCodeDescriptor) -> Unit
    ) {
        // Ktor 1 and Ktor 2+ keep Route in different packages: the one the enclosing receiver inherits keeps the
        // moved routing calls resolved.
        val routeClass = ROUTE_CLASSES.firstOrNull { route ->
            descriptor.receiverType.superTypesWithSelf().any { it.isEqualTo(route) }
        }
        val dialog = dialogFactory(project, descriptor.name)
        // Cancel stops before anything is written.
        if (!dialog.showAndGet()) return

        onFinish(
            descriptor.copy(
                name = dialog.getExtensionName(),
                receiverType = routeClass?.let { PsiClassType(it) } ?: descriptor.receiverType
            )
        )
    }
}
