// Stand-in for the IDE's UAST element types: only the kinds and members the plugin reads. The Kotlin stand-in
// trees are viewed through them (org.jetbrains.uast.kotlin), as the host does for Kotlin code.
package org.jetbrains.uast

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiParameter
import com.intellij.psi.PsiType
import org.jetbrains.uast.visitor.UastVisitor

interface UElement {
    val sourcePsi: PsiElement?
    val javaPsi: PsiElement?
    val uastParent: UElement?

    /** Visits this element, then its children unless the visitor answered true, then ends the visit. */
    fun accept(visitor: UastVisitor)
}

interface UDeclaration : UElement

interface UFile : UElement {
    override val sourcePsi: PsiFile
    val packageName: String
    val classes: List<UClass>
}

interface UClass : UDeclaration, PsiClass {
    override val javaPsi: PsiClass
    override fun getMethods(): Array<UMethod>
}

interface UMethod : UDeclaration, PsiMethod {
    override val javaPsi: PsiMethod
    val uastBody: UExpression?
    val uastParameters: List<UParameter>
}

interface UVariable : UDeclaration {
    val type: PsiType
    val uastInitializer: UExpression?
}

interface UParameter : UVariable, PsiParameter

interface ULocalVariable : UVariable

interface UCallExpression : UExpression {
    val methodName: String?
    val receiverType: PsiType?
    val valueArguments: List<UExpression>
    /** The explicit type arguments, as given. */
    val typeArguments: List<PsiType> get() = emptyList()
    fun resolve(): PsiMethod?
}

interface ULambdaExpression : UExpression {
    val parameters: List<UParameter>
    val valueParameters: List<UParameter>
    val body: UExpression
}

interface UBlockExpression : UExpression {
    val expressions: List<UExpression>
}

interface UReferenceExpression : UExpression {
    /** The name the reference resolves to, as written (a Kotlin name resolves to a declaration of that name). */
    val resolvedName: String?
    fun resolve(): PsiElement?
}

interface UQualifiedReferenceExpression : UReferenceExpression {
    val receiver: UExpression
    val selector: UExpression
}

interface USimpleNameReferenceExpression : UReferenceExpression {
    val identifier: String
}

interface UCallableReferenceExpression : UReferenceExpression

interface UAnnotation : UElement {
    val qualifiedName: String?
}

interface ULiteralExpression : UExpression {
    val value: Any?
}

/** Operands joined by one operator; here a string template's parts, joined into one string. */
interface UPolyadicExpression : UExpression {
    val operands: List<UExpression>
}

/** `throw thrownExpression`. */
interface UThrowExpression : UExpression {
    val thrownExpression: UExpression
}

/** `receiver[indices]`. */
interface UArrayAccessExpression : UExpression {
    val receiver: UExpression
    val indices: List<UExpression>
}
