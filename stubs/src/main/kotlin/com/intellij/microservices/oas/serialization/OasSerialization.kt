// Stand-in for the IDE's OpenAPI serialization: specifications merged into one, and a draft written as OpenAPI 3 YAML
// by snakeyaml, in a stable order (paths, methods, responses and schemas sorted).
package com.intellij.microservices.oas.serialization

import com.intellij.microservices.oas.OasArrayValue
import com.intellij.microservices.oas.OasBooleanValue
import com.intellij.microservices.oas.OasComponents
import com.intellij.microservices.oas.OasEndpointPath
import com.intellij.microservices.oas.OasExampleValue
import com.intellij.microservices.oas.OasNullValue
import com.intellij.microservices.oas.OasNumberValue
import com.intellij.microservices.oas.OasObjectValue
import com.intellij.microservices.oas.OasOperation
import com.intellij.microservices.oas.OasResponse
import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasStringValue
import com.intellij.microservices.oas.OpenApiSpecification
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml

/** One specification: the operations of equal paths together, and all the schemas of the components. */
fun squashOpenApiSpecifications(specifications: List<OpenApiSpecification>): OpenApiSpecification {
    val paths = specifications.flatMap { it.paths }.groupBy { it.path }.map { (path, same) ->
        OasEndpointPath(path, same.firstNotNullOfOrNull { it.summary }, same.flatMap { it.operations })
    }
    val schemas = specifications.flatMap { it.components?.schemas.orEmpty().entries }.associate { it.toPair() }
    return OpenApiSpecification(paths, schemas.takeIf { it.isNotEmpty() }?.let(::OasComponents))
}

/** The OpenAPI 3 document of [specification], titled [title]. */
fun generateOasDraft(title: String, specification: OpenApiSpecification): String {
    val document = mutableMapOf<String, Any>(
        "openapi" to "3.0.3",
        "info" to mapOf("title" to title, "version" to "1.0.0"),
        "paths" to specification.paths.sortedBy { it.path }.associate { path ->
            path.path to path.operations.sortedBy { it.method }.associate { it.method.name.lowercase() to operation(it, path.summary) }
        },
    )
    specification.components?.let { components ->
        document["components"] = mapOf("schemas" to components.schemas.toSortedMap().mapValues { schema(it.value) })
    }
    return Yaml(DumperOptions().apply { defaultFlowStyle = DumperOptions.FlowStyle.BLOCK }).dump(document)
}

/**
 * The operation's tags, operationId, deprecated and requestBody are not written, nor is a
 * parameter's deprecated or style, though OpenAPI 3 has a field for each.
 */
private fun operation(operation: OasOperation, pathSummary: String?) = buildMap {
    (operation.summary ?: pathSummary)?.let { put("summary", it) }
    operation.description?.let { put("description", it) }
    if (operation.parameters.isNotEmpty()) put("parameters", operation.parameters.map { parameter ->
        buildMap {
            put("name", parameter.name)
            put("in", parameter.inPlace.name.lowercase())
            parameter.description?.let { put("description", it) }
            put("required", parameter.isRequired)
            parameter.schema?.let { put("schema", schema(it)) }
        }
    })
    put("responses", operation.responses.sortedBy { it.code }.associate { it.code to response(it) })
}

private fun response(response: OasResponse) = buildMap {
    put("description", response.description ?: "")
    if (response.headers.isNotEmpty()) put("headers", response.headers.associate { it.name to mapOf("required" to it.isRequired, "schema" to schema(it.schema)) })
    if (response.content.isNotEmpty()) put("content", response.content.toSortedMap().mapValues { (_, media) ->
        buildMap {
            media.schema?.let { put("schema", schema(it)) }
            media.example?.let { put("example", value(it)) }
        }
    })
}

private fun schema(schema: OasSchema): Map<String, Any> = buildMap {
    schema.type?.let { put("type", it.name.lowercase()) }
    schema.items?.let { put("items", schema(it)) }
    if (schema.properties.isNotEmpty()) put("properties", schema.properties.mapValues { schema(it.value) })
}

private fun value(value: OasExampleValue): Any? = when (value) {
    is OasStringValue -> value.value
    is OasNumberValue -> value.value
    is OasBooleanValue -> value.value
    OasNullValue -> null
    is OasArrayValue -> value.items.map(::value)
    is OasObjectValue -> value.properties.mapValues { value(it.value) }
}
