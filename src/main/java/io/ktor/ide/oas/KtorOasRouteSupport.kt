/*
 * Turns a Ktor route into OpenAPI endpoint descriptions. asOasUrlMappings derives the route's path
 * variables from its URL segments, asks getOasSpecification for one or two endpoint paths, and
 * pairs each with a KtorUrlMapping whose path matches that variant. getOasSpecification merges
 * three sources: what KtorOasVisitor reads from the route's handler, the location parameters from
 * KtorTypedRoutesResolver, and the route variables that neither declares. It then emits a
 * websocket handshake operation or one operation for a known HTTP method. A route with optional
 * variables yields a second endpoint path with those segments removed.
 */
package io.ktor.ide.oas

import com.intellij.microservices.oas.OasComponents
import com.intellij.microservices.oas.OasEndpointPath
import com.intellij.microservices.oas.OasHeader
import com.intellij.microservices.oas.OasHttpMethod
import com.intellij.microservices.oas.OasOperation
import com.intellij.microservices.oas.OasParameter
import com.intellij.microservices.oas.OasParameterIn
import com.intellij.microservices.oas.OasResponse
import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasSchemaType
import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlPath.PathSegment
import io.ktor.ide.KtorOasUrlMapping
import io.ktor.ide.KtorUrlMapping
import io.ktor.ide.getElementComment
import io.ktor.ide.getFullPresentation
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.getUastParentOfType

fun KtorUrlMapping.asOasUrlMappings(): List<KtorOasUrlMapping> {
  val variables = mutableListOf<PathVariable>()
  variables.addAll(urlPath.segments.filterIsInstance<PathSegment.Variable>()
    .mapNotNull { it.variableName?.let { n -> PathVariable(n, it.regex == "?") } })
  // A literal "{...}" segment becomes a required variable named "...", and the next line does the
  // same for unnamed variables under "*".
  if (urlPath.segments.any { it is PathSegment.Exact && it.value == "{...}" }) variables.add(PathVariable("...", false))
  if (urlPath.segments.any { it is PathSegment.Variable && it.variableName == null }) variables.add(PathVariable("*", false))

  // The handler is the closest enclosing call of the navigation target; with no target the visitor
  // is run on nothing.
  val oas = getOasSpecification(navigationTarget?.getUastParentOfType<UCallExpression>(), method, urlPath.getFullPresentation(), variables)
  val components = oas.components

  return oas.paths.map { oasOperation ->
    val url = oasOperation.path
    val optionalVars = variables.filter { it.isOptional }.map { it.name }
    // the path variant without optional variables drops their segments
    val path = if (optionalVars.isNotEmpty() && optionalVars.any { !url.contains("{$it}") }) {
      // For /user/{id?} the variant /user lacks {id}, so its UrlPath drops the id segment, while
      // the /user/{id} variant keeps urlPath unchanged.
      UrlPath(urlPath.segments.filterNot { it is PathSegment.Variable && optionalVars.contains(it.variableName) })
    }
    else {
      urlPath
    }

    // Each mapping holds one endpoint path but shares the components, method, target and
    // documentation of the whole route.
    KtorOasUrlMapping(OpenApiSpecification(listOf(oasOperation), components),
                      KtorUrlMapping(path, requestMethod, rootRoutingCall, tags, contentTypes, navigationTarget, documentationPsi))
  }
}

private fun makeWebsocketParam(name: String): OasParameter {
  val schema = OasSchema(OasSchemaType.STRING)
  // Handshake headers are required, not deprecated, plain strings.
  return OasParameter(name, OasParameterIn.HEADER, "Websocket $name parameter", true, false, schema, null)
}

fun getOasSpecification(element: UCallExpression?,
                        method: String,
                        url: String,
                        variables: List<PathVariable>): OpenApiSpecification {
  val schemaSupport = KtorOasSchemaSupport()
  val oasLocations = KtorTypedRoutesResolver(schemaSupport).also {
    it.fillUrlWithParameters(element)
  }
  val visitor = KtorOasVisitor()
  element?.accept(visitor)

  val schemas = visitor.knownSchemas
  val usedParameterNames = visitor.parameters.map { it.name }
  val locationParameterNames = oasLocations.parameters.map { it.name }
  // A route variable counts as unused when the handler does not read it as a parameter and no
  // location class declares it; these become untyped string path parameters.
  val unusedParameterNames = variables
    .filter {
      !usedParameterNames.contains(it.name) && !locationParameterNames.contains(it.name)
    }
  val variableNames = variables.map { it.name }.toSet()
  // A path parameter the handler reads that is not a route variable cannot be in the path, so it
  // is listed as a non-required query parameter instead.
  val untypedParameters = visitor.parameters.map { parameter ->
    if (parameter.inPlace == OasParameterIn.PATH && !variableNames.contains(parameter.name)) {
      OasParameter(parameter.name, OasParameterIn.QUERY, parameter.description, false, parameter.isDeprecated,
                   parameter.schema, parameter.style)
    }
    else {
      parameter
    }
  }.toMutableList()
  val untypedOptionalParameters = mutableListOf<OasParameter>()
  // Optional unused variables are kept apart so they can appear on the full path but be left off
  // the shorter variant. Both kinds are marked required, as path parameters wherever they are
  // listed.
  unusedParameterNames.forEach { (paramName, isOptional) ->
    if (isOptional) {
      untypedOptionalParameters += OasParameter(paramName, OasParameterIn.PATH, null, true, false,
                                                OasSchema(OasSchemaType.STRING), null)
    }
    else {
      untypedParameters += OasParameter(paramName, OasParameterIn.PATH, null, true, false,
                                        OasSchema(OasSchemaType.STRING), null)
    }
  }

  val result = mutableListOf<OasEndpointPath>()
  // A websocket route is described as a GET with the handshake request headers and an extra
  // response whose status and description come from the SwitchingProtocols entry.
  if (method == "WEBSOCKET") {
    val responseCode = getKtorStatusCodes()["SwitchingProtocols"]!!
    val operations = listOf(OasOperation(OasHttpMethod.GET,
                                         listOf(),
                                         element?.sourcePsi?.getElementComment(),
                                         null,
                                         null,
                                         false,
                                         untypedParameters +
                                         oasLocations.parameters +
                                         listOf(makeWebsocketParam("Connection"),
                                                makeWebsocketParam("Upgrade"),
                                                makeWebsocketParam("Sec-WebSocket-Key")),
                                         null,
                                         visitor.responses.values +
                                         listOf(OasResponse(responseCode.status, responseCode.description,
                                                            headers = listOf(OasHeader("Connection", true, OasSchema(OasSchemaType.STRING)),
                                                                             OasHeader("Upgrade", true, OasSchema(OasSchemaType.STRING)),
                                                                             OasHeader("Sec-WebSocket-Accept", true, OasSchema(OasSchemaType.STRING))
                                                            )
                                         ))
    ))
    result.add(OasEndpointPath(url, null, operations))
  }
  else {
    // The method name must match an OasHttpMethod constant exactly; otherwise the path is still
    // added but with no operations.
    val methods = if (OasHttpMethod.values().map { it.toString() }.contains(method)) {
      listOf(OasHttpMethod.valueOf(method))
    }
    else {
      listOf()
    }
    val operations = methods.map {
      OasOperation(it,
                   listOf(),
                   element?.sourcePsi?.getElementComment(),
                   null,
                   null,
                   false,
                   untypedParameters + oasLocations.parameters + untypedOptionalParameters,
                   null,
                   visitor.responses.values)
    }
    result.add(OasEndpointPath(url, null, operations))

    // For url /user/{id} with an optional id, removing "/{id}" gives /user, whose operations omit
    // the optional parameters.
    if (untypedOptionalParameters.isNotEmpty()) {
      var urlWithoutOptionalParams = url
      untypedOptionalParameters.forEach {
        urlWithoutOptionalParams = urlWithoutOptionalParams.replace("/{${it.name}}", "")
      }
      val operationsWithoutOptional = methods.map {
        OasOperation(it,
                     listOf(),
                     element?.sourcePsi?.getElementComment(),
                     null,
                     null,
                     false,
                     untypedParameters + oasLocations.parameters,
                     null,
                     visitor.responses.values)
      }
      result.add(OasEndpointPath(urlWithoutOptionalParams, null, operationsWithoutOptional))
    }
  }
  // Components are left null rather than empty when the visitor found no schemas.
  val components = if (schemas.isNotEmpty()) {
    OasComponents(schemas)
  }
  else {
    null
  }
  return OpenApiSpecification(result, components)
}
