// Stand-in for the IDE's UAST conversion and navigation functions: only those the plugin calls.
package org.jetbrains.uast

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.uast.kotlin.kotlinUElement

/** The UAST element of this PSI element, null when it has none. */
fun PsiElement?.toUElement(): UElement? = when (this) {
    null -> null
    is UElement -> this
    is KtElement -> kotlinUElement(this)
    else -> null
}

fun <T : UElement> PsiElement?.toUElement(cls: Class<out T>): T? = toUElement()?.takeIf { cls.isInstance(it) }?.let { cls.cast(it) }

/** The nearest UAST element of type [T] among this PSI element (unless [strict]) and its PSI parents. */
inline fun <reified T : UElement> PsiElement?.getUastParentOfType(strict: Boolean = false): T? {
    var element = if (strict) this?.parent else this
    while (element != null) {
        (element.toUElement() as? T)?.let { return it }
        element = element.parent
    }
    return null
}

/** The nearest UAST parent of type [T], or this element unless [strict]. */
inline fun <reified T : UElement> UElement.getParentOfType(strict: Boolean = true): T? {
    var element = if (strict) uastParent else this
    while (element != null) {
        if (element is T) return element
        element = element.uastParent
    }
    return null
}

fun <T : UElement> UElement.getParentOfType(parentClass: Class<out T>, strict: Boolean = true): T? =
    (if (strict) uastParent else this)?.withContainingElements?.firstOrNull { parentClass.isInstance(it) }?.let { parentClass.cast(it) }

fun UElement.getContainingUFile(): UFile? = getParentOfType<UFile>(strict = false)

/** The class of a `main` method: a static `main` with no parameter or one (the arguments); null otherwise. */
fun getMainMethodClass(uMainMethod: UElement): PsiClass? {
    val method = uMainMethod as? UMethod ?: return null
    if (method.name != "main" || !method.hasModifierProperty("static") || method.uastParameters.size > 1) return null
    return method.containingClass
}

inline fun <reified T : UElement> PsiElement?.toUElementOfType(): T? = toUElement() as? T

/** The UAST element of what this call or reference resolves to. */
fun UExpression.resolveToUElement(): UElement? = when (this) {
    is UCallExpression -> resolve().toUElement()
    is UReferenceExpression -> resolve().toUElement()
    else -> null
}

fun UExpression.evaluateString(): String? = evaluate() as? String

/** This element, then its UAST parents outwards. */
val UElement.withContainingElements: Sequence<UElement>
    get() = generateSequence(this) { it.uastParent }

/** Whether [probablyParent] is among this element's UAST parents, or is this element unless [strict]. */
fun UElement?.isUastChildOf(probablyParent: UElement?, strict: Boolean = false): Boolean {
    if (this == null || probablyParent == null) return false
    return (if (strict) uastParent?.withContainingElements else withContainingElements).orEmpty().any { it == probablyParent }
}

/** The names of a chain of references such as `a.b.c`; null for anything else. */
private fun UExpression.qualifiedNames(): List<String>? = when (this) {
    is UQualifiedReferenceExpression -> receiver.qualifiedNames()?.let { names -> selector.qualifiedNames()?.let { names + it } }
    is USimpleNameReferenceExpression -> listOf(identifier)
    else -> null
}

/** Whether this reference chain begins with the dotted [name]. */
fun UExpression.startsWithQualified(name: String): Boolean = name.split('.').let { qualifiedNames()?.take(it.size) == it }

/** Whether this reference chain ends with the dotted [name]. */
fun UExpression.endsWithQualified(name: String): Boolean = name.split('.').let { qualifiedNames()?.takeLast(it.size) == it }
