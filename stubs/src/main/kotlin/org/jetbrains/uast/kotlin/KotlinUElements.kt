// Stand-in for the IDE's Kotlin UAST: the Kotlin stand-in trees seen as UAST. Each PSI element has at most one
// UAST element, kept on it, so converting it twice gives the same one. A file's top-level functions belong to
// its facade class (`FileKt`). Types and resolution are those the trees were given; nothing is inferred.
package org.jetbrains.uast.kotlin

import com.intellij.openapi.util.Key
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiCodeBlock
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiParameter
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypes
import org.jetbrains.kotlin.psi.KtArrayAccessExpression
import org.jetbrains.kotlin.psi.KtBlockExpression
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtCallableReferenceExpression
import org.jetbrains.kotlin.psi.KtClassBody
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtLambdaExpression
import org.jetbrains.kotlin.psi.KtNameReferenceExpression
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtQualifiedExpression
import org.jetbrains.kotlin.psi.KtStringTemplateEntry
import org.jetbrains.kotlin.psi.KtStringTemplateExpression
import org.jetbrains.kotlin.psi.KtSuperTypeCallEntry
import org.jetbrains.kotlin.psi.KtThrowExpression
import org.jetbrains.kotlin.psi.KtTypeArgumentList
import org.jetbrains.kotlin.psi.KtTypeReference
import org.jetbrains.uast.UArrayAccessExpression
import org.jetbrains.uast.UBlockExpression
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UCallableReferenceExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UFile
import org.jetbrains.uast.ULambdaExpression
import org.jetbrains.uast.ULiteralExpression
import org.jetbrains.uast.ULocalVariable
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UParameter
import org.jetbrains.uast.UPolyadicExpression
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.UReferenceExpression
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.UThrowExpression
import org.jetbrains.uast.visitor.UastVisitor

private val UAST_KEY = Key<UElement>("kotlin.uast")
private val FACADE_KEY = Key<KotlinUClass>("kotlin.uast.facade")

/** The UAST element of [psi], created once; null for PSI that has none (argument lists, leaves, ...). */
fun kotlinUElement(psi: KtElement): UElement? {
    psi.getUserData(UAST_KEY)?.let { return it }
    val element = when (psi) {
        is KtFile -> KotlinUFile(psi)
        is KtClassOrObject -> KotlinUClass(psi)
        is KtNamedFunction -> KotlinUMethod(psi)
        is KtParameter -> KotlinUParameter(psi)
        is KtProperty -> KotlinULocalVariable(psi)
        is KtCallExpression -> KotlinUFunctionCallExpression(psi)
        is KtLambdaExpression -> KotlinULambdaExpression(psi)
        is KtBlockExpression -> KotlinUBlockExpression(psi)
        is KtStringTemplateExpression ->
            if (psi.entries.any { it.expression != null }) KotlinStringTemplateUPolyadicExpression(psi) else KotlinStringULiteralExpression(psi)
        is KtStringTemplateEntry -> if (psi.expression == null) KotlinStringULiteralExpression(psi) else return null
        is KtArrayAccessExpression -> KotlinUArrayAccessExpression(psi)
        is KtCallableReferenceExpression -> KotlinUCallableReferenceExpression(psi)
        is KtThrowExpression -> KotlinUThrowExpression(psi)
        is KtSuperTypeCallEntry -> return psi.childOfType(KtCallExpression::class.java)?.let { kotlinUElement(it) }
        is KtQualifiedExpression -> KotlinUQualifiedReferenceExpression(psi)
        is KtNameReferenceExpression -> KotlinUSimpleReferenceExpression(psi)
        is KtExpression -> KotlinUExpression(psi)
        else -> return null
    }
    psi.putUserData(UAST_KEY, element)
    return element
}

/** The facade class of [file]'s top-level functions; null when it has none. */
fun kotlinFacadeClass(file: KtFile): KotlinUClass? {
    if (file.declarations.none { it is KtNamedFunction || it is KtProperty }) return null
    file.getUserData(FACADE_KEY)?.let { return it }
    return KotlinUClass(file).also { file.putUserData(FACADE_KEY, it) }
}

private fun convert(psi: PsiElement?): UElement? = (psi as? KtElement)?.let { kotlinUElement(it) }

/** The UAST elements under [psi], looking through PSI that has none. */
private fun convertedChildren(psi: PsiElement): List<UElement> =
    psi.children.flatMap { child -> convert(child)?.let { listOf(it) } ?: convertedChildren(child) }

abstract class KotlinAbstractUElement(override val sourcePsi: KtElement) : UElement {
    override val javaPsi: PsiElement? get() = null

    override val uastParent: UElement?
        get() {
            var parent = sourcePsi.parent
            while (parent != null) {
                if (parent is KtFile && (this is UMethod || sourcePsi is KtProperty)) return kotlinFacadeClass(parent)
                convert(parent)?.let { return it }
                parent = parent.parent
            }
            return null
        }

    protected open val children: List<UElement> get() = convertedChildren(sourcePsi)

    protected abstract fun visit(visitor: UastVisitor): Boolean

    protected open fun afterVisit(visitor: UastVisitor) = visitor.afterVisitElement(this)

    /** A visit answering true skips the children and the after-visit. */
    override fun accept(visitor: UastVisitor) {
        if (visit(visitor)) return
        children.forEach { it.accept(visitor) }
        afterVisit(visitor)
    }

    override fun toString() = "${javaClass.simpleName}(${sourcePsi.text})"
}

class KotlinUFile(override val sourcePsi: KtFile) : KotlinAbstractUElement(sourcePsi), UFile {
    override val packageName: String get() = sourcePsi.packageFqName.asString()
    override val classes: List<UClass>
        get() = listOfNotNull(kotlinFacadeClass(sourcePsi)) + sourcePsi.declarations.filterIsInstance<KtClassOrObject>().map { kotlinUElement(it) as UClass }
    override val uastParent: UElement? get() = null
    override val children: List<UElement> get() = classes
    override fun visit(visitor: UastVisitor) = visitor.visitFile(this)
}

/** A declared class, or the facade class of a file's top-level functions (its source is the file). */
class KotlinUClass(sourcePsi: KtElement) : KotlinAbstractUElement(sourcePsi), UClass, PsiElement by sourcePsi {
    override val javaPsi: PsiClass get() = this

    override val uastParent: UElement?
        get() = if (sourcePsi is KtFile) convert(sourcePsi) else super.uastParent

    override fun getName(): String = when (val psi = sourcePsi) {
        is KtFile -> psi.name.removeSuffix(".kt").replaceFirstChar { it.uppercase() } + "Kt"
        else -> (psi as KtClassOrObject).name ?: ""
    }

    override fun getQualifiedName(): String? = when (val psi = sourcePsi) {
        is KtFile -> psi.packageFqName.let { if (it.isRoot) name else "${it.asString()}.$name" }
        else -> (psi as KtClassOrObject).fqName?.asString()
    }

    /**
     * Only declared functions become methods here. The IDE's Kotlin classes also list constructors
     * and property accessors among their methods.
     */
    override fun getMethods(): Array<UMethod> {
        val declarations = when (val psi = sourcePsi) {
            is KtFile -> psi.declarations
            else -> (psi as KtClassOrObject).declarations
        }
        return declarations.filterIsInstance<KtNamedFunction>().map { kotlinUElement(it) as UMethod }.toTypedArray()
    }

    /**
     * Every modifier query answers false in this stub, whereas the IDE's Kotlin classes report
     * their modifiers, such as public or final.
     */
    override fun hasModifierProperty(name: String) = false

    override val children: List<UElement> get() = methods.toList()
    override fun visit(visitor: UastVisitor) = visitor.visitClass(this)
    override fun toString() = "KotlinUClass($qualifiedName)"
}

class KotlinUMethod(override val sourcePsi: KtNamedFunction) : KotlinAbstractUElement(sourcePsi), UMethod, PsiElement by sourcePsi {
    private val receiverParameter = sourcePsi.receiverTypeReference?.let { KotlinReceiverUParameter(it, this) }

    override val javaPsi: PsiMethod get() = this
    override val uastBody: UExpression? get() = convert(sourcePsi.bodyExpression) as? UExpression
    override val uastParameters: List<UParameter>
        get() = listOfNotNull(receiverParameter) + sourcePsi.valueParameters.map { kotlinUElement(it) as UParameter }

    override fun getName(): String = sourcePsi.name ?: ""
    override fun hasParameters() = uastParameters.isNotEmpty()
    override fun getParameters(): Array<PsiParameter> = uastParameters.toTypedArray()

    /** The written return type's given type; a block body without one returns nothing (void). */
    override fun getReturnType(): PsiType? = sourcePsi.typeReference?.expressionType
        ?: if (sourcePsi.typeReference == null && sourcePsi.bodyExpression is KtBlockExpression) PsiTypes.voidType() else null

    override fun getBody(): PsiCodeBlock? = null
    override fun getContainingClass(): PsiClass? = uastParent as? UClass

    /** Top-level functions are static members of their file's facade class. */
    override fun hasModifierProperty(name: String) = name == "static" && sourcePsi.parent is KtFile

    override val children: List<UElement> get() = uastParameters + listOfNotNull(uastBody)
    override fun visit(visitor: UastVisitor) = visitor.visitMethod(this)
    override fun toString() = "KotlinUMethod(${getName()})"
}

class KotlinUParameter(override val sourcePsi: KtParameter) : KotlinAbstractUElement(sourcePsi), UParameter, PsiElement by sourcePsi {
    override val type: PsiType get() = sourcePsi.expressionType ?: sourcePsi.typeReference?.expressionType ?: PsiTypes.voidType()
    override val uastInitializer: UExpression? get() = convert(sourcePsi.defaultValue) as? UExpression
    override fun visit(visitor: UastVisitor) = visitor.visitVariable(this)
}

/** The receiver of an extension function, or of a lambda with receiver, as a first parameter. */
class KotlinReceiverUParameter(private val typeSource: KtElement, override val uastParent: UElement?) : UParameter, PsiElement by typeSource {
    override val sourcePsi: PsiElement get() = typeSource
    override val javaPsi: PsiElement? get() = null
    override val type: PsiType
        get() = (if (typeSource is KtTypeReference) typeSource.expressionType else typeSource.implicitReceiverType) ?: PsiTypes.voidType()
    override val uastInitializer: UExpression? get() = null
    override fun accept(visitor: UastVisitor) {
        visitor.visitVariable(this)
        visitor.afterVisitElement(this)
    }
}

/**
 * Every property becomes a local variable here, class members and top-level properties included.
 * The IDE's Kotlin UAST gives those as fields instead.
 */
class KotlinULocalVariable(override val sourcePsi: KtProperty) : KotlinAbstractUElement(sourcePsi), ULocalVariable, UExpression {
    override val type: PsiType get() = sourcePsi.expressionType ?: sourcePsi.typeReference?.expressionType ?: PsiTypes.voidType()
    override val uastInitializer: UExpression? get() = convert(sourcePsi.initializer) as? UExpression
    override fun visit(visitor: UastVisitor) = visitor.visitVariable(this)
}

class KotlinUFunctionCallExpression(override val sourcePsi: KtCallExpression) : KotlinAbstractUElement(sourcePsi), UCallExpression {
    override val methodName: String?
        get() = (sourcePsi.calleeExpression as? KtNameReferenceExpression)?.referencedName ?: sourcePsi.calleeExpression?.text

    private val qualified: KtQualifiedExpression?
        get() = (sourcePsi.parent as? KtQualifiedExpression)?.takeIf { it.selectorExpression == sourcePsi }

    /** The implicit receiver's type as given, else the type of the qualifying receiver. */
    override val receiverType: PsiType?
        get() = sourcePsi.implicitReceiverType ?: qualified?.receiverExpression?.expressionType

    override val typeArguments: List<PsiType>
        get() = sourcePsi.childOfType(KtTypeArgumentList::class.java)?.childrenOfType(KtTypeReference::class.java).orEmpty().mapNotNull { it.expressionType }
    override val valueArguments: List<UExpression>
        get() = sourcePsi.valueArguments.mapNotNull { convert(it.argumentExpression) as? UExpression }

    val baseResolveProviderService: KotlinUastResolveProviderService get() = KotlinUastResolveProviderService

    override fun resolve(): PsiMethod? = when (val target = sourcePsi.calleeExpression?.resolveTarget) {
        is PsiMethod -> target
        is KtNamedFunction -> kotlinUElement(target) as UMethod
        else -> null
    }

    override val children: List<UElement> get() = valueArguments
    override fun visit(visitor: UastVisitor) = visitor.visitCallExpression(this)
    override fun afterVisit(visitor: UastVisitor) = visitor.afterVisitCallExpression(this)
}

class KotlinULambdaExpression(override val sourcePsi: KtLambdaExpression) : KotlinAbstractUElement(sourcePsi), ULambdaExpression {
    private val receiverParameter = sourcePsi.implicitReceiverType?.let { KotlinReceiverUParameter(sourcePsi, this) }

    override val valueParameters: List<UParameter> get() = sourcePsi.valueParameters.map { kotlinUElement(it) as UParameter }
    override val parameters: List<UParameter> get() = listOfNotNull(receiverParameter) + valueParameters
    override val body: UExpression get() = convert(sourcePsi.bodyExpression) as UExpression
    override val children: List<UElement> get() = valueParameters + body
    override fun visit(visitor: UastVisitor) = visitor.visitLambdaExpression(this)
}

class KotlinUBlockExpression(override val sourcePsi: KtBlockExpression) : KotlinAbstractUElement(sourcePsi), UBlockExpression {
    override val expressions: List<UExpression> get() = sourcePsi.statements.mapNotNull { convert(it) as? UExpression }
    override val children: List<UElement> get() = expressions
    override fun visit(visitor: UastVisitor) = visitor.visitBlockExpression(this)
}

class KotlinUQualifiedReferenceExpression(override val sourcePsi: KtQualifiedExpression) : KotlinAbstractUElement(sourcePsi), UQualifiedReferenceExpression {
    override val receiver: UExpression get() = convert(sourcePsi.receiverExpression) as UExpression
    override val selector: UExpression get() = convert(sourcePsi.selectorExpression) as UExpression
    override val resolvedName: String?
        get() = when (val selector = selector) {
            is UReferenceExpression -> selector.resolvedName
            is UCallExpression -> selector.methodName
            else -> null
        }
    override fun resolve(): PsiElement? = when (val selector = selector) {
        is UCallExpression -> selector.resolve()
        is USimpleNameReferenceExpression -> selector.resolve()
        else -> null
    }
    override val children: List<UElement> get() = listOf(receiver, selector)
    override fun visit(visitor: UastVisitor) = visitor.visitQualifiedReferenceExpression(this)
}

class KotlinUSimpleReferenceExpression(override val sourcePsi: KtNameReferenceExpression) : KotlinAbstractUElement(sourcePsi), USimpleNameReferenceExpression {
    override val identifier: String get() = sourcePsi.referencedName
    override val resolvedName: String get() = identifier
    override fun resolve(): PsiElement? = sourcePsi.resolveTarget

    /** A reference to a property is worth its initializer's value. */
    override fun evaluate(): Any? = (convert((resolve() as? KtProperty)?.initializer) as? UExpression)?.evaluate()
    override fun visit(visitor: UastVisitor) = visitor.visitSimpleNameReferenceExpression(this)
}

/** Any other Kotlin expression: its children are the UAST elements beneath it. */
class KotlinUExpression(sourcePsi: KtExpression) : KotlinAbstractUElement(sourcePsi), UExpression {
    override fun visit(visitor: UastVisitor) = visitor.visitExpression(this)
}

/** What the Kotlin resolver answers for an expression: here the resolve target it was given. */
object KotlinUastResolveProviderService {
    fun resolveToDeclaration(ktExpression: KtExpression): PsiElement? = ktExpression.resolveTarget
}

/** A string without interpolation (its value is the text between the quotes), or a literal part of a template. */
class KotlinStringULiteralExpression(sourcePsi: KtElement) : KotlinAbstractUElement(sourcePsi), ULiteralExpression {
    override val value: String
        get() = if (sourcePsi is KtStringTemplateExpression) sourcePsi.text.removeSurrounding("\"") else sourcePsi.text
    override fun evaluate(): Any = value
    override val children: List<UElement> get() = emptyList()
    override fun visit(visitor: UastVisitor) = visitor.visitLiteralExpression(this)
}

/** A string with interpolated parts: its literal and interpolated parts joined. */
class KotlinStringTemplateUPolyadicExpression(override val sourcePsi: KtStringTemplateExpression) : KotlinAbstractUElement(sourcePsi), UPolyadicExpression {
    override val operands: List<UExpression>
        get() = sourcePsi.entries.mapNotNull { (convert(it) ?: convert(it.expression)) as? UExpression }
    override fun evaluate(): Any? = operands.map { it.evaluate() ?: return null }.joinToString("")
    override fun visit(visitor: UastVisitor) = visitor.visitPolyadicExpression(this)
}

class KotlinUArrayAccessExpression(override val sourcePsi: KtArrayAccessExpression) : KotlinAbstractUElement(sourcePsi), UArrayAccessExpression {
    override val receiver: UExpression get() = convert(sourcePsi.arrayExpression) as UExpression
    override val indices: List<UExpression> get() = sourcePsi.indexExpressions.mapNotNull { convert(it) as? UExpression }
    override fun visit(visitor: UastVisitor) = visitor.visitArrayAccessExpression(this)
}

class KotlinUCallableReferenceExpression(override val sourcePsi: KtCallableReferenceExpression) : KotlinAbstractUElement(sourcePsi), UCallableReferenceExpression {
    override val resolvedName: String? get() = sourcePsi.callableReference?.referencedName
    override fun resolve(): PsiElement? = sourcePsi.callableReference?.resolveTarget
    override fun visit(visitor: UastVisitor) = visitor.visitCallableReferenceExpression(this)
}

class KotlinUThrowExpression(override val sourcePsi: KtThrowExpression) : KotlinAbstractUElement(sourcePsi), UThrowExpression {
    override val thrownExpression: UExpression get() = convert(sourcePsi.thrownExpression) as UExpression
    override fun visit(visitor: UastVisitor) = visitor.visitThrowExpression(this)
}
