/*
 * Wraps a KotlinPositionManager and passes every position, class-lookup, prepare-request and
 * condition call straight to it, changing only how stack frames are built. createStackFrames takes
 * the Kotlin frames and, in modules that have the Ktor server library, tries to replace each one
 * with a KtorXStackFrame labelled with a plugin name and a handler name. The label comes first
 * from runtime evaluation of the frame's this object plus the receiver type of the enclosing
 * handler call. Failing that, it comes from a purely syntactic match on an intercept call inside
 * an overriding install function. All PSI and resolve work runs in a smart-mode read action, and
 * frames are returned untouched while indexing is in progress.
 */
package io.ktor.ide.kotlin.debug.stacktrace

import com.intellij.debugger.MultiRequestPositionManager
import com.intellij.debugger.SourcePosition
import com.intellij.debugger.engine.DebugProcessImpl
import com.intellij.debugger.engine.PositionManagerWithMultipleStackFrames
import com.intellij.debugger.engine.SuspendManagerUtil
import com.intellij.debugger.engine.evaluation.EvaluationContext
import com.intellij.debugger.engine.evaluation.EvaluationContextImpl
import com.intellij.debugger.jdi.StackFrameProxyImpl
import com.intellij.debugger.requests.ClassPrepareRequestor
import com.intellij.debugger.ui.impl.watch.StackFrameDescriptorImpl
import com.intellij.openapi.project.DumbService
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ThreeState
import com.intellij.xdebugger.frame.XStackFrame
import com.sun.jdi.Location
import com.sun.jdi.ReferenceType
import com.sun.jdi.request.ClassPrepareRequest
import io.ktor.ide.hasKtorServerLibrary
import io.ktor.ide.utils.fqNameForType
import io.ktor.ide.utils.receiverType
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.idea.base.psi.getLineStartOffset
import org.jetbrains.kotlin.idea.base.psi.kotlinFqName
import org.jetbrains.kotlin.idea.base.util.module
import org.jetbrains.kotlin.idea.debugger.KotlinPositionManager
import org.jetbrains.kotlin.idea.debugger.core.stackFrame.KotlinStackFrame
import org.jetbrains.kotlin.idea.debugger.coroutine.util.findPosition
import org.jetbrains.kotlin.idea.references.mainReference
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtReferenceExpression
import org.jetbrains.kotlin.psi.psiUtil.containingClass
import org.jetbrains.kotlin.psi.psiUtil.containingClassOrObject
import java.util.Locale

class KtorPositionManager(private val kotlinPositionManager: KotlinPositionManager) :
    PositionManagerWithMultipleStackFrames, MultiRequestPositionManager {

    override fun getSourcePosition(location: Location?): SourcePosition? =
        kotlinPositionManager.getSourcePosition(location)

    override fun getAllClasses(classPosition: SourcePosition): MutableList<ReferenceType> =
        kotlinPositionManager.getAllClasses(classPosition)

    override fun locationsOfLine(type: ReferenceType, position: SourcePosition): MutableList<Location> =
        kotlinPositionManager.locationsOfLine(type, position)

    /**
     * Returns the first request from the delegate's list, or null when the delegate creates none.
     */
    override fun createPrepareRequest(
        requestor: ClassPrepareRequestor,
        position: SourcePosition
    ): ClassPrepareRequest? =
        createPrepareRequests(requestor, position).firstOrNull()

    override fun createPrepareRequests(
        requestor: ClassPrepareRequestor,
        position: SourcePosition
    ): MutableList<ClassPrepareRequest> =
        kotlinPositionManager.createPrepareRequests(requestor, position)

    override fun evaluateCondition(
        context: EvaluationContext,
        frame: StackFrameProxyImpl,
        location: Location,
        expression: String
    ): ThreeState =
        kotlinPositionManager.evaluateCondition(context, frame, location, expression)

    /**
     * Frames outside Ktor modules, and Ktor frames whose call cannot be labelled, are kept as they
     * are. A Ktor-module frame whose location has no resolvable line is dropped. If every frame is
     * dropped, the method returns null rather than an empty list.
     */
    override fun createStackFrames(descriptor: StackFrameDescriptorImpl): List<XStackFrame>? {
        val frames = kotlinPositionManager.createStackFrames(descriptor)
        if (frames.isNullOrEmpty()) {
            return frames
        }

        val project = descriptor.debugProcess.project
        // PSI resolution and analysis below need indexes, so during indexing the delegate's frames
        // are returned unchanged.
        if (DumbService.isDumb(project!!)) {
            return frames
        }

        // mapNotNull removes any frame whose lambda result is null, which is how unresolvable
        // frames disappear.
        val result = frames.mapNotNull { element ->
            var current: XStackFrame? = element
            // Frames that are not KotlinStackFrame, or that have no source position, are kept as
            // they are.
            val kotlinFrame = element as? KotlinStackFrame ?: return@mapNotNull element
            val position = kotlinFrame.descriptor?.sourcePosition ?: return@mapNotNull element
            DumbService.getInstance(project).runReadActionInSmartMode {
                val file = position.file
                val module = file.module
                // The offset may be null, for example when the line is outside the file;
                // sourceElement is then null and the frame is kept unchanged once the line check
                // passes.
                val offset = file.getLineStartOffset(position.line)
                val sourceElement = offset?.let { file.findElementAt(it) }
                // This check comes before the line lookup, so frames from non-Ktor modules keep
                // the original element and are never dropped.
                if (!module.hasKtorServerLibrary()) {
                    return@runReadActionInSmartMode
                }
                val process = descriptor.debugProcess as DebugProcessImpl

                // If either the location or its resolved position is missing, the line becomes -1,
                // which sends the frame to the drop branch.
                val line = descriptor.location
                    ?.findPosition(process)
                    ?.line ?: -1

                if (line >= 0) {
                    val sourceExpr = sourceElement ?: return@runReadActionInSmartMode
                    // getParentOfType is strict here, so this finds the nearest call that strictly
                    // encloses the element at the start of the line.
                    val currentCall =
                        PsiTreeUtil.getParentOfType(sourceExpr, KtCallExpression::class.java) ?: return@runReadActionInSmartMode
                    // The evaluation-based label is tried first and the old-plugin syntax match
                    // second. If both return null, the early return leaves current as the original
                    // frame.
                    current =
                        computeKtorFrame(currentCall, kotlinFrame, process, descriptor.frameProxy) ?: computeKtorFrameForOldPlugin(
                            currentCall,
                            kotlinFrame
                        ) ?: return@runReadActionInSmartMode
                } else {
                    // Setting current to null makes mapNotNull drop this frame from the result.
                    current = null
                }
            }

            current
        }

        return if (result.isNotEmpty()) {
            result
        } else {
            null
        }
    }

    private fun computeKtorFrame(
        currentCall: KtCallExpression,
        kotlinFrame: KotlinStackFrame,
        debugProcess: DebugProcessImpl,
        frame: StackFrameProxyImpl
    ): KtorXStackFrame? {
        // Evaluation needs a suspend context and a this object, so the method returns null when
        // the process is not suspended in a usable way or the frame has no instance.
        val context = SuspendManagerUtil.getContextForEvaluation(debugProcess.suspendManager) ?: return null
        val evaluationContext = EvaluationContextImpl(context, frame)
        val thisObject = frame.thisObject() ?: return null
        // The handler name is computed before the plugin name. A call that is not inside a known
        // handler therefore skips the runtime evaluation entirely.
        val humanReadableHandlerName = computeHandlerName(currentCall) ?: return null
        val pluginName = PluginNameExtractor.extractPluginName(
            thisObject,
            evaluationContext
        ) ?: return null
        return KtorXStackFrame(currentCall.containingKtFile, kotlinFrame, pluginName, humanReadableHandlerName)
    }

    private fun computeHandlerName(currentCall: KtCallExpression): String? {
        // The handler call is the next call enclosing currentCall. Its method name comes from the
        // resolved KtFunction, or else from the text of its first reference-expression child.
        val handlerCall = PsiTreeUtil.getParentOfType(currentCall, KtCallExpression::class.java) ?: return null
        val handlerMethodRef = handlerCall.reference ?: return null
        val handlerMethodName =
            (handlerMethodRef.resolve() as? KtFunction)?.name
                ?: handlerCall.children.filterIsInstance<KtReferenceExpression>().firstOrNull()?.text
                ?: return null

        val handlerFqName = analyze(handlerCall) {
            receiverType(handlerCall)?.let { fqNameForType(it) }?.asString()
        } ?: return null
        // Only receiver types listed in KNOWN_HANDLER_FQNAMES produce a name. Any other receiver
        // yields null, so computeKtorFrame falls through to the old-plugin path.
        if (handlerFqName !in KNOWN_HANDLER_FQNAMES) return null

        // The name is the last FQ segment with its first letter lowercased. For example, receiver
        // x.y.OnThing with method invoke gives "onThing", and with method run gives "onThing.run".
        val handlerName = handlerFqName.split(".").last().replaceFirstChar { it.lowercase(Locale.getDefault()) }
        return if (handlerMethodName == "invoke") handlerName
        else "$handlerName.$handlerMethodName"
    }

    /**
     * Old versions of the plugin
     */
    private fun computeKtorFrameForOldPlugin(
        currentCall: KtCallExpression,
        kotlinFrame: KotlinStackFrame
    ): KtorXStackFrame? {
        // The call directly enclosing currentCall must have a first reference child whose text is
        // exactly intercept.
        val interceptCall =
            PsiTreeUtil.getParentOfType(currentCall, KtCallExpression::class.java) ?: return null
        val reference =
            interceptCall.children.filterIsInstance<KtReferenceExpression>().firstOrNull() ?: return null
        if (reference.text != "intercept") {
            return null
        }

        // The nearest enclosing function must be an override named install with exactly two value
        // parameters; anything else returns null.
        val installMethod =
            PsiTreeUtil.getParentOfType(interceptCall, KtFunction::class.java) ?: return null

        if (installMethod.name != "install" ||
            !installMethod.hasModifier(KtTokens.OVERRIDE_KEYWORD) ||
            installMethod.valueParameters.size != 2
        ) {
            return null
        }

        val superClass = installMethod.containingClassOrObject ?: return null
        // At least one supertype entry must resolve to one of the two listed fully qualified
        // names. Unresolvable entries yield a null name and never match.
        if (superClass.superTypeListEntries.none {
                val fqName = it.typeAsUserType
                    ?.referenceExpression
                    ?.mainReference
                    ?.resolve()
                    ?.kotlinFqName
                    ?.asString()
                fqName == "io.ktor.application.ApplicationFeature" ||
                        fqName == "io.ktor.server.application.ApplicationPlugin"
            }
        ) {
            return null
        }

        // The plugin name is the class enclosing the install owner, such as the outer class of a
        // companion object. The handler label is the raw source text of intercept's first
        // argument.
        val pluginName = (superClass.containingClass() ?: return null).name ?: return null
        val handlerNameExpression = interceptCall.valueArguments.firstOrNull()?.text ?: return null

        return KtorXStackFrame(
            currentCall.containingKtFile,
            kotlinFrame,
            pluginName,
            handlerNameExpression
        )
    }
}
