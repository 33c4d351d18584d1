/*
 * Builds OpenAPI parameters from the classes passed as type arguments to a typed route call. Each
 * annotated class is handled after its annotated enclosing classes. Every such class adds its path
 * attribute to a shared segment list, then turns each field into a parameter. A field named in a
 * braced path segment becomes a required PATH parameter, and any other field becomes a QUERY
 * parameter. Both lists only grow, so reusing an instance carries earlier results forward.
 */
package io.ktor.ide.oas

import com.intellij.microservices.oas.OasParameter
import com.intellij.microservices.oas.OasParameterIn.PATH
import com.intellij.microservices.oas.OasParameterIn.QUERY
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.impl.source.PsiClassReferenceType
import io.ktor.ide.TYPED_ROUTES_ANNOTATIONS
import io.ktor.ide.getElementComment
import io.ktor.ide.getFullPresentation
import io.ktor.ide.parsePath
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.toUElement

internal class KtorTypedRoutesResolver(private val schemaSupport: KtorOasSchemaSupport) {
    internal val parameters = mutableListOf<OasParameter>()
    /**
     * Holds the path expressions of the annotated classes seen so far, outermost first. An entry
     * is null when an annotation has no path attribute.
     */
    private val urlSegments = mutableListOf<UExpression?>()
    private val parameterNamePattern = "\\{.*\\}".toRegex()

    internal fun fillUrlWithParameters(element: UCallExpression?) {
        element?.typeArguments
            ?.filterIsInstance<PsiClassReferenceType>()
            ?.mapNotNull { it.resolve() }
            ?.forEach { fillClassLocationInfo(it) }
    }

    private fun fillClassLocationInfo(locationClass: PsiClass) {
        locationClass.annotations.firstOrNull {
            it.qualifiedName.let { name -> name in TYPED_ROUTES_ANNOTATIONS }
        }?.let {
            // Recursing first puts the enclosing class's segment ahead of this class's. Inner
            // fields can then match path names declared further out, and the enclosing class's own
            // fields are added as well.
            locationClass.containingClass?.let { fillClassLocationInfo(it) }
            fillOasUrlWithParameters(it, locationClass)
        }
    }

    private fun fillOasUrlWithParameters(annotation: PsiAnnotation, typeArgument: PsiClass) {
        val annotationParams = getAnnotationParameters(annotation)
        getClassParameters(typeArgument).forEach { (field, schema) ->
            val place = if (field.name in annotationParams) PATH else QUERY
            // a query field with a default value is optional
            val isRequired = place == PATH || !field.textContains('=')

            val parameter = OasParameter(
                field.name,
                place,
                field.getElementComment(),
                isRequired,
                false,
                schema,
                null
            )
            parameters.add(parameter)
        }
    }

    /**
     * Uses allFields, which includes inherited fields. The map is keyed by the field itself.
     */
    private fun getClassParameters(element: PsiClass) = element.allFields.associate {
        it to schemaSupport.getOasSchema(it.type)
    }

    private fun getAnnotationParameters(annotation: PsiAnnotation): List<String> {
        val value = annotation.parameterList.attributes.firstOrNull { it.name == "path" }?.value
        val uExpression = value?.toUElement() as? UExpression
        urlSegments.add(uExpression)
        // Joins every segment collected so far, so path names from enclosing classes count too.
        val urlPath = parsePath(urlSegments)

        return parsePath(urlPath.getFullPresentation())
    }

    /**
     * Keeps only segments wholly wrapped in braces and strips the braces. For example,
     * "/users/{id}/posts" gives ["id"], while "{id}.json" is not matched.
     */
    private fun parsePath(path: String): List<String> {
        return path
            .split("/")
            .filter { it.matches(parameterNamePattern) }
            .map { it.substring(1, it.length - 1) }
    }
}
