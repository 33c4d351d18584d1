// Stand-in for the IDE's OpenAPI model: paths with their operations (parameters, responses, headers), and the
// named schemas of the components.
package com.intellij.microservices.oas

data class OpenApiSpecification(val paths: List<OasEndpointPath>, val components: OasComponents? = null)

data class OasComponents(val schemas: Map<String, OasSchema>)

data class OasEndpointPath(val path: String, val summary: String?, val operations: List<OasOperation>)

enum class OasHttpMethod { GET, POST, PUT, PATCH, DELETE, HEAD, OPTIONS }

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

data class OasResponse(val code: String, val description: String?, val headers: List<OasHeader> = emptyList())

data class OasHeader(val name: String, val isRequired: Boolean, val schema: OasSchema)

enum class OasSchemaType { STRING, INTEGER, NUMBER, BOOLEAN, OBJECT, ARRAY }

data class OasSchema(val type: OasSchemaType?, val items: OasSchema? = null, val properties: Map<String, OasSchema> = emptyMap()) {
    class Builder(private val type: OasSchemaType?) {
        var items: OasSchema? = null
        val properties = mutableMapOf<String, OasSchema>()

        fun build(init: Builder.() -> Unit): OasSchema = apply(init).let { OasSchema(type, items, properties.toMap()) }
    }
}
