/*
 * Builds a lookup table of Ktor's HttpStatusCode constants and exposes it whole or by constant
 * name. The table is parsed from a whitespace-separated list of code and name pairs taken two at a
 * time, so the list must hold an even number of tokens. Each reason phrase comes from
 * REASON_PHRASES when the name is listed there, and otherwise from splitting the name into words
 * at each lower-to-upper case boundary.
 */
package io.ktor.ide.oas

/**
 * A status code of Ktor's HttpStatusCode: the code and its reason phrase.
 */
data class HttpStatusCode(val status: String, val description: String)

/**
 * Ktor's ResponseHeaders classes, 1.x and 2+.
 */
val RESPONSE_HEADERS_FQNAMES = listOf("io.ktor.response.ResponseHeaders", "io.ktor.server.response.ResponseHeaders")

/**
 * These are phrases that word splitting would get wrong. Each key must match a name in the list
 * below exactly, or it is never used. For example, "RequestURITooLong" would split to "Request
 * URIToo Long".
 */
private val REASON_PHRASES = mapOf(
    "NonAuthoritativeInformation" to "Non-Authoritative Information",
    "MultiStatus" to "Multi-Status",
    "RequestURITooLong" to "Request-URI Too Long",
    "RequestHeaderFieldTooLarge" to "Request Header Fields Too Large",
    "VersionNotSupported" to "HTTP Version Not Supported",
)

/**
 * Ktor's HttpStatusCode constants by name; a reason phrase is the name's words unless listed above.
 */
private val KTOR_STATUS_CODES: Map<String, HttpStatusCode> = """
    100 Continue 101 SwitchingProtocols 102 Processing 200 OK 201 Created 202 Accepted 203 NonAuthoritativeInformation
    204 NoContent 205 ResetContent 206 PartialContent 207 MultiStatus 300 MultipleChoices 301 MovedPermanently
    302 Found 303 SeeOther 304 NotModified 305 UseProxy 306 SwitchProxy 307 TemporaryRedirect 308 PermanentRedirect
    400 BadRequest 401 Unauthorized 402 PaymentRequired 403 Forbidden 404 NotFound 405 MethodNotAllowed
    406 NotAcceptable 407 ProxyAuthenticationRequired 408 RequestTimeout 409 Conflict 410 Gone 411 LengthRequired
    412 PreconditionFailed 413 PayloadTooLarge 414 RequestURITooLong 415 UnsupportedMediaType
    416 RequestedRangeNotSatisfiable 417 ExpectationFailed 422 UnprocessableEntity 423 Locked 424 FailedDependency
    425 TooEarly 426 UpgradeRequired 429 TooManyRequests 431 RequestHeaderFieldTooLarge 500 InternalServerError
    501 NotImplemented 502 BadGateway 503 ServiceUnavailable 504 GatewayTimeout 505 VersionNotSupported
    506 VariantAlsoNegotiates 507 InsufficientStorage
""".trim().split(Regex("\\s+")).chunked(2).associate { (code, name) ->
    name to HttpStatusCode(code, REASON_PHRASES[name] ?: name.replace(Regex("(?<=[a-z])(?=[A-Z])"), " "))
}

/**
 * Returns the same shared map on every call, keyed by constant name such as "NotFound", not by
 * numeric code.
 */
fun getKtorStatusCodes(): Map<String, HttpStatusCode> = KTOR_STATUS_CODES

/**
 * A null or unknown name gives null, and the lookup is case-sensitive. "NotFound" gives code "404"
 * with "Not Found", while "notFound" gives null.
 */
fun getStatusCodeByNameOrNull(name: String?): HttpStatusCode? = KTOR_STATUS_CODES[name]
