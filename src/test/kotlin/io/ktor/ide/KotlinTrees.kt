// Builds the Kotlin stand-in trees that tests run the plugin over: each builder writes the text it stands
// for, so the tree's text and offsets are those of the source it describes. Types and resolve targets are
// given, as the Kotlin resolver would have computed them.
package io.ktor.ide

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiType
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.tree.PsiCommentImpl
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.psi.KtArrayAccessExpression
import org.jetbrains.kotlin.psi.KtBlockExpression
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtClassBody
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtDotQualifiedExpression
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtImportDirective
import org.jetbrains.kotlin.psi.KtImportList
import org.jetbrains.kotlin.psi.KtLambdaArgument
import org.jetbrains.kotlin.psi.KtLambdaExpression
import org.jetbrains.kotlin.psi.KtNameReferenceExpression
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtObjectDeclaration
import org.jetbrains.kotlin.psi.KtPackageDirective
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.kotlin.psi.KtParameterList
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtSafeQualifiedExpression
import org.jetbrains.kotlin.psi.KtStringTemplateExpression
import org.jetbrains.kotlin.psi.KtThrowExpression
import org.jetbrains.kotlin.psi.KtTypeArgumentList
import org.jetbrains.kotlin.psi.KtTypeReference
import org.jetbrains.kotlin.psi.KtValueArgument
import org.jetbrains.kotlin.psi.KtValueArgumentList
import java.io.File

fun leaf(text: String) = LeafPsiElement(null, text)

fun identifier(name: String) = LeafPsiElement(KtTokens.IDENTIFIER, name)

fun type(fqName: String, vararg superTypes: PsiType) = PsiClassType(fqName, *superTypes)

fun typeRef(text: String, type: PsiType? = null) = KtTypeReference(leaf(text)).apply { expressionType = type }

fun str(text: String) = KtStringTemplateExpression(leaf("\"$text\""))

fun ref(name: String, target: PsiElement? = null) = KtNameReferenceExpression(leaf(name)).apply { resolveTarget = target }

fun dot(receiver: KtExpression, selector: KtExpression) = KtDotQualifiedExpression(receiver, leaf("."), selector)

fun block(vararg statements: PsiElement) =
    KtBlockExpression(leaf("{\n"), *statements.flatMap { listOf(it, leaf("\n")) }.toTypedArray(), leaf("}"))

/** A lambda `{ statements }`; [receiver] is its receiver's type for a lambda with receiver. */
fun lambda(vararg statements: PsiElement, receiver: PsiType? = null) =
    KtLambdaExpression(block(*statements)).apply { implicitReceiverType = receiver }

/** `name(arguments) { lambda }`, resolving to [target], on an implicit receiver of type [receiver]. */
fun call(
    name: String,
    vararg arguments: KtExpression,
    lambda: KtLambdaExpression? = null,
    receiver: PsiType? = null,
    target: PsiElement? = null,
): KtCallExpression {
    val children = mutableListOf<PsiElement>(ref(name, target))
    if (arguments.isNotEmpty() || lambda == null) {
        val list = arguments.flatMapIndexed { i, argument -> listOfNotNull(leaf(", ").takeIf { i > 0 }, KtValueArgument(argument)) }
        children += KtValueArgumentList(leaf("("), *list.toTypedArray(), leaf(")"))
    }
    if (lambda != null) children += listOf(leaf(" "), KtLambdaArgument(lambda))
    return KtCallExpression(*children.toTypedArray()).apply { implicitReceiverType = receiver }
}

fun parameter(name: String, typeText: String, type: PsiType? = null) =
    KtParameter(identifier(name), leaf(": "), typeRef(typeText, type))

/** `fun Receiver.name(parameters) body`; a null [body] gives an empty block. */
fun function(
    name: String,
    vararg parameters: KtParameter,
    receiver: KtTypeReference? = null,
    body: KtBlockExpression? = null,
): KtNamedFunction {
    val list = parameters.flatMapIndexed { i, p -> listOfNotNull(leaf(", ").takeIf { i > 0 }, p) }
    val head = listOfNotNull(leaf("fun "), receiver, receiver?.let { leaf(".") }, identifier(name))
    return KtNamedFunction(*head.toTypedArray(), KtParameterList(leaf("("), *list.toTypedArray(), leaf(")")), leaf(" "), body ?: block())
}

fun objectDeclaration(name: String, vararg members: KtDeclaration) =
    KtObjectDeclaration(leaf("object "), identifier(name), leaf(" "), KtClassBody(leaf("{\n"), *members, leaf("}")))

/**
 * The file [path] under [root] with the given package, imports and declarations: its text is written to disk
 * and the tree registered as the file's PSI.
 */
fun ktFile(project: Project, root: File, path: String, packageName: String, imports: List<String>, vararg declarations: KtDeclaration): KtFile {
    val children = mutableListOf<PsiElement>()
    if (packageName.isNotEmpty()) children += listOf(KtPackageDirective(leaf("package $packageName")), leaf("\n\n"))
    children += KtImportList(*imports.map { KtImportDirective(leaf("import $it\n")) }.toTypedArray())
    declarations.forEach { children += listOf(leaf("\n"), it, leaf("\n")) }
    val file = File(root, path)
    val tree = KtFile(project, file.name, *children.toTypedArray())
    file.parentFile.mkdirs()
    file.writeText(tree.text)
    tree.virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file)
    PsiManager.getInstance(project).registerFile(tree)
    return tree
}

/** `// text` or another comment, as written. */
fun comment(text: String) = PsiCommentImpl(null, text)

/** `val name = initializer`. */
fun property(name: String, initializer: KtExpression) = KtProperty(leaf("val "), identifier(name), leaf(" = "), initializer)

fun safeDot(receiver: KtExpression, selector: KtExpression) = KtSafeQualifiedExpression(receiver, leaf("?."), selector)

/** `receiver[index]`. */
fun index(receiver: KtExpression, index: KtExpression) = KtArrayAccessExpression(receiver, leaf("["), index, leaf("]"))

/** `class name { members }`. */
fun classDeclaration(name: String, vararg members: KtDeclaration) =
    KtClass(leaf("class "), identifier(name), leaf(" "), KtClassBody(leaf("{\n"), *members, leaf("}")))

/** `{ a, b -> statements }`. */
fun lambdaWithParameters(names: List<String>, vararg statements: PsiElement): KtLambdaExpression {
    val list = names.flatMapIndexed { i, name -> listOfNotNull(leaf(", ").takeIf { i > 0 }, KtParameter(identifier(name))) }
    val body = KtBlockExpression(*statements.flatMap { listOf(it, leaf("\n")) }.toTypedArray())
    return KtLambdaExpression(leaf("{ "), KtParameterList(*list.toTypedArray()), leaf(" ->\n"), body, leaf("}"))
}

/** `throw expression`. */
fun throwOf(expression: KtExpression) = KtThrowExpression(leaf("throw "), expression)

/** The call with the type argument `<text>` of type [type] after its callee. */
fun KtCallExpression.withTypeArgument(text: String, type: PsiType) =
    apply { addAfter(KtTypeArgumentList(leaf("<"), typeRef(text, type), leaf(">")), calleeExpression) }
