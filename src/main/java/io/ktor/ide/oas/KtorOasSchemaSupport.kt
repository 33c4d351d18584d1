/*
 * Turns PSI types into OpenAPI schemas. Known primitive and boxed types become string, integer,
 * number or boolean schemas. Arrays become array schemas of their component type. Class types
 * become object schemas whose properties are the schemas of their fields, built recursively. Class
 * schemas are cached by qualified name, and a null type or any other type falls back to a plain
 * object.
 */
package io.ktor.ide.oas

import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasSchemaType
import com.intellij.psi.PsiArrayType
import com.intellij.psi.PsiType
import com.intellij.psi.impl.source.PsiClassReferenceType
import io.ktor.ide.isEqualBoxedType
import io.ktor.ide.isEqualTo
import io.ktor.ide.isString

class KtorOasSchemaSupport {
    private val visitedClasses = mutableSetOf<String>()
    private val visitedClassesSchemas = mutableMapOf<String, OasSchema>()

    /**
     * The primitive check runs first, so a null type already yields an OBJECT schema here.
     */
    internal fun getOasSchema(type: PsiType?): OasSchema = primitiveSchemaTypeOrNull(type)?.let {
        return OasSchema(it)
    } ?: when (type) {
        is PsiArrayType -> OasSchema.Builder(OasSchemaType.ARRAY).build {
            items = getOasSchema(type.componentType)
        }
        is PsiClassReferenceType -> getClassSchema(type)
        else -> OasSchema(OasSchemaType.OBJECT)
    }

    private fun getClassSchema(type: PsiClassReferenceType): OasSchema {
        // The name is marked before its fields are walked, but the schema is stored only after
        // they are built. For `class Node { Node next }`, the field `next` therefore finds no
        // stored schema yet and gets a plain object schema, which stops the recursion.
        if (!visitedClasses.contains(type.reference.qualifiedName)) {
            visitedClasses.add(type.reference.qualifiedName)

            visitedClassesSchemas[type.reference.qualifiedName] = OasSchema.Builder(OasSchemaType.OBJECT).build {
                type.resolve()?.allFields?.forEach { field ->
                    properties[field.name] = getOasSchema(field.type)
                }
            }
        }

        // The fallback covers the class reached again while its own schema is still being built.
        return visitedClassesSchemas[type.reference.qualifiedName] ?: OasSchema(OasSchemaType.OBJECT)
    }

    private fun primitiveSchemaTypeOrNull(type: PsiType?) = when {
        // A null type maps to OBJECT rather than null, so callers never reach the class or array
        // branches with it.
        type == null -> OasSchemaType.OBJECT
        type.isStringSchemaType() -> OasSchemaType.STRING
        type.isIntegerSchemaType() -> OasSchemaType.INTEGER
        type.isNumberSchemaType() -> OasSchemaType.NUMBER
        type.isBooleanSchemaType() -> OasSchemaType.BOOLEAN
        else -> null
    }

    private fun PsiType.isStringSchemaType(): Boolean {
        // Byte, Character, CharSequence, Date and Calendar are all reported as strings.
        return isString()
                || isEqualTo("java.lang.Byte") || isEqualBoxedType("java.lang.Byte")
                || isEqualTo("java.lang.Character")
                || isEqualTo("java.lang.CharSequence")
                || isEqualTo("java.util.Date")
                || isEqualTo("java.util.Calendar")
    }

    private fun PsiType.isIntegerSchemaType(): Boolean {
        return isEqualTo("java.lang.Integer") || isEqualBoxedType("java.lang.Integer")
                || isEqualTo("java.lang.Long") || isEqualBoxedType("java.lang.Long")
    }

    private fun PsiType.isNumberSchemaType(): Boolean {
        return isEqualTo("java.lang.Double") || isEqualBoxedType("java.lang.Double")
                || isEqualTo("java.lang.Float") || isEqualBoxedType("java.lang.Float")
    }

    private fun PsiType.isBooleanSchemaType(): Boolean {
        return isEqualTo("java.lang.Boolean") || isEqualBoxedType("java.lang.Boolean")
    }
}
