/*
 * Wraps a Kotlin debugger stack frame so that it shows as a Ktor plugin frame. Identity, variables
 * and source position all come from the wrapped frame, and only the rendered label changes.
 */
package io.ktor.ide.kotlin.debug.stacktrace

import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.ColoredTextContainer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XStackFrame
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.KtorStarterIcons
import org.jetbrains.kotlin.idea.debugger.core.stackFrame.KotlinStackFrame
import org.jetbrains.kotlin.psi.KtFile

internal class KtorXStackFrame(
    private val file: KtFile,
    private val kotlinStackFrame: KotlinStackFrame,
    private val pluginName: String,
    private val handlerName: String?
) : XStackFrame() {

    /**
     * Identity rests only on the wrapped frame, so two wrappers of one frame with different plugin
     * or handler names count as equal; hashCode below matches this.
     */
    override fun equals(other: Any?): Boolean {
        return other is KtorXStackFrame && kotlinStackFrame == other.kotlinStackFrame
    }

    override fun hashCode(): Int = kotlinStackFrame.hashCode()

    override fun computeChildren(node: XCompositeNode) = kotlinStackFrame.computeChildren(node)

    override fun getEqualityObject() = kotlinStackFrame.equalityObject

    override fun getSourcePosition(): XSourcePosition? = kotlinStackFrame.sourcePosition

    override fun customizePresentation(component: ColoredTextContainer) {
        component.setIcon(KtorStarterIcons.KtorGutter)

        val sourcePosition = kotlinStackFrame.sourcePosition
        if (sourcePosition != null) {
            component.append("${sourcePosition.file.name}:${sourcePosition.line + 1}", SimpleTextAttributes.SIMPLE_CELL_ATTRIBUTES)
            // The package shown comes from the file given to the constructor, not from the source
            // position's file.
            component.append(" (${nlsSafePackageName(file)})", SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES)
        }

        component.append(KtorStarterBundle.message("ktor.debugger.label.plugin", pluginName), SimpleTextAttributes.SYNTHETIC_ATTRIBUTES)

        if (handlerName != null) {
            component.append(KtorStarterBundle.message("ktor.debugger.label.phase", handlerName), SimpleTextAttributes.SYNTHETIC_ATTRIBUTES)
        }
    }

    @NlsSafe
    private fun nlsSafePackageName(file: KtFile): String = file.packageFqName.asString()
}
