// Stand-in for the IDE's OpenAPI schema of a JVM type: strings, numbers and booleans by their class, arrays by
// their items; any other class an object schema, also given under its simple name as a generated component.
package com.intellij.microservices.jvm.oas

import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasSchemaType
import com.intellij.psi.PsiArrayType
import com.intellij.psi.PsiPrimitiveType
import com.intellij.psi.PsiType

fun PsiType.getOasSchemaForPsiType(generateComponents: Boolean): Pair<OasSchema, Map<String, OasSchema>>? {
    if (this is PsiArrayType) return componentType.getOasSchemaForPsiType(generateComponents)?.let { (items, generated) ->
        OasSchema(OasSchemaType.ARRAY, items) to generated
    }
    val name = (this as? PsiPrimitiveType)?.boxedTypeName ?: canonicalText
    val type = when (name.substringAfterLast('.')) {
        "String", "Character", "Char", "CharSequence" -> OasSchemaType.STRING
        "Integer", "Int", "Long", "Short", "Byte" -> OasSchemaType.INTEGER
        "Double", "Float" -> OasSchemaType.NUMBER
        "Boolean" -> OasSchemaType.BOOLEAN
        else -> null
    }
    if (type != null) return OasSchema(type) to emptyMap()
    val schema = OasSchema(OasSchemaType.OBJECT)
    return schema to if (generateComponents) mapOf(presentableText to schema) else emptyMap()
}
