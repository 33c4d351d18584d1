/*
 * Walks UAST from application code to find StatusPages handlers and records, for each exception
 * type, the OAS responses its handler produces. A call on an Application receiver is either an
 * install of StatusPages, whose trailing config block is walked statement by statement, or another
 * call whose declaration is resolved and visited. A call on a StatusPagesConfig receiver is either
 * an exception handler, analysed with CallsAnalyzerImpl, or another call that is followed the same
 * way. The calls stack is pushed on entry and popped after each call, so it always holds the chain
 * of enclosing calls. visitMethod lets the walk enter only extension functions on Application or
 * StatusPagesConfig.
 */
package io.ktor.ide.oas

import com.intellij.microservices.oas.OasSchema
import com.intellij.psi.util.PsiTreeUtil
import io.ktor.ide.inheritsApplicationPlugin
import io.ktor.ide.isApplication
import io.ktor.ide.isApplicationExtension
import io.ktor.ide.isStatusPagesConfig
import java.util.Stack
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtLambdaArgument
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement
import org.jetbrains.uast.visitor.AbstractUastVisitor

internal class StatusPagesVisitor(
    private val knownSchemas: Map<String, OasSchema>
) : AbstractUastVisitor() {
    /**
     * Filled only in the exception branch; read by the caller after the walk.
     */
    val mapping: MutableMap<TypeDescriptor, List<PartiallyKnownOasResponse>> =
        mutableMapOf()
    /**
     * Shared with each CallsAnalyzerImpl, so the analyzer sees which calls enclose the handler it
     * examines.
     */
    val calls: Stack<UCallExpression> = Stack()

    override fun visitCallExpression(call: UCallExpression): Boolean {
        // Paired with the pop in afterVisitCallExpression; both run once for every visited call.
        calls.add(call)

        if (call.receiverType.isApplication()) {
            if (call.methodName == "install") {
                call.valueArguments.firstOrNull()?.let { plugin ->
                    if (plugin.expressionType.inheritsApplicationPlugin()) {
                        // The plugin argument's raw source text is compared, so the match only
                        // succeeds when the argument is written exactly as StatusPages.
                        val schemaName = plugin.sourcePsi?.text

                        if (schemaName == "StatusPages") {
                            val ktCall = call.sourcePsi as? KtCallExpression
                            val configLambda = ktCall?.let {
                                // The last lambda argument is the trailing configuration block of
                                // install.
                                PsiTreeUtil.getChildrenOfTypeAsList(it, KtLambdaArgument::class.java).lastOrNull()
                            }
                            val configBlock = configLambda?.lambdaExpression?.bodyExpression

                            if (configBlock != null) {
                                // Re-entering this visitor lets exception calls inside the block
                                // reach the StatusPagesConfig branch.
                                configBlock.statements.forEach { astStatement ->
                                    astStatement.toUElement()?.accept(this)
                                }
                            }
                        }
                    }
                }
            } else {
                // Other Application calls are followed into their declarations, so handlers
                // installed through helper functions are still found.
                call.resolve()?.toUElement()?.accept(this)
            }
        } else if (call.receiverType.isStatusPagesConfig()) {
            if (call.methodName == "exception") {
                // Only calls with exactly one type argument are handled; with none or several,
                // nothing is recorded.
                call.typeArguments.singleOrNull()?.let { exceptionType ->
                    val ktCall = call.sourcePsi as? KtCallExpression
                    val handleLambda = ktCall?.let {
                        PsiTreeUtil.getChildrenOfTypeAsList(it, KtLambdaArgument::class.java).lastOrNull()
                    }?.lambdaExpression
                    val configBlock = handleLambda?.bodyExpression
                    val handleLambdaParameters = handleLambda?.valueParameters
                    val callParam = handleLambdaParameters?.getOrNull(0)
                    val causeParam = handleLambdaParameters?.getOrNull(1)

                    if (configBlock != null) {
                        // The entry holds the results of all the handler's statements.
                        val responses = mutableListOf<PartiallyKnownOasResponse>()
                        configBlock.statements.forEach { astStatement ->
                            val analyzer = CallsAnalyzerImpl(knownSchemas, calls)
                            astStatement.toUElement()?.accept(analyzer)

                            responses += analyzer.results
                            // The same list is stored after each statement, so the entry grows as
                            // statements are analysed; a later handler for the same exception type
                            // replaces it.
                            mapping[TypeDescriptor.fromType(exceptionType)] = responses
                        }
                    }
                }
            } else {
                call.resolve()?.toUElement()?.accept(this)
            }
        }

        return super.visitCallExpression(call)
    }

    override fun afterVisitCallExpression(node: UCallExpression) {
        calls.pop()
        super.afterVisitCallExpression(node)
    }

    override fun visitMethod(method: UMethod): Boolean {
        val func = method.sourcePsi as? KtNamedFunction

        return if (func == null) {
            true
        } else {
            // Returning false only for Application or StatusPagesConfig extensions means only
            // those bodies are visited; all other methods are skipped.
            !func.isApplicationExtension() && !func.isStatusPagesConfigExtension()
        }
    }
}
