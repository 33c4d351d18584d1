// Stand-in for the IDE's OpenAPI model: paths with their operations (parameters, responses, headers), and the
// named schemas of the components; a response's bodies by content type, with their example values.
package com.intellij.microservices.oas

data class OpenApiSpecification(val paths: List<OasEndpointPath>, val components: OasComponents? = null)

data class OasComponents(val schemas: Map<String, OasSchema>)

data class OasEndpointPath(val path: String, val summary: String?, val operations: List<OasOperation>)

enum class OasHttpMethod { GET, POST, PUT, PATCH, DELETE, HEAD, OPTIONS }

/**
 * Holds nothing in this stub, though an OpenAPI 3 request body carries its content by media type.
 */
class OasRequestBody

data class OasOperation(
    val method: OasHttpMethod,
    val tags: List<OasTag>,
    val summary: String?,
    val description: String?,
    val operationId: String?,
    val isDeprecated: Boolean,
    val parameters: List<OasParameter>,
    val requestBody: OasRequestBody?,
    val responses: Collection<OasResponse>,
)

data class OasTag(val name: String)

enum class OasParameterIn { PATH, QUERY, HEADER }

/**
 * Has no constants here, so a parameter's style can only be null; OpenAPI 3 names styles such as
 * form and simple.
 */
enum class OasParameterStyle

data class OasParameter(
    val name: String,
    val inPlace: OasParameterIn,
    val description: String?,
    val isRequired: Boolean,
    val isDeprecated: Boolean,
    val schema: OasSchema?,
    val style: OasParameterStyle?,
)

data class OasResponse(
    val code: String,
    val description: String?,
    val content: Map<String, OasMediaTypeObject> = emptyMap(),
    val headers: List<OasHeader> = emptyList(),
) {
    constructor(code: String, description: String?, headers: List<OasHeader>) : this(code, description, emptyMap(), headers)
}

data class OasHeader(val name: String, val isRequired: Boolean, val schema: OasSchema)

enum class OasSchemaType { STRING, INTEGER, NUMBER, BOOLEAN, OBJECT, ARRAY }

data class OasSchema(val type: OasSchemaType?, val items: OasSchema? = null, val properties: Map<String, OasSchema> = emptyMap()) {
    class Builder(private val type: OasSchemaType?) {
        var items: OasSchema? = null
        val properties = mutableMapOf<String, OasSchema>()

        fun build(init: Builder.() -> Unit): OasSchema = apply(init).let { OasSchema(type, items, properties.toMap()) }
    }
}

data class OasMediaTypeObject(val schema: OasSchema?, val example: OasExampleValue? = null)

sealed class OasExampleValue

data class OasStringValue(val value: String) : OasExampleValue()

data class OasNumberValue(val value: Number) : OasExampleValue()

data class OasBooleanValue(val value: Boolean) : OasExampleValue()

object OasNullValue : OasExampleValue()

data class OasArrayValue(val items: List<OasExampleValue>) : OasExampleValue()

data class OasObjectValue(val properties: Map<String, OasExampleValue>) : OasExampleValue()
