/*
 * Maps the name of a Kotlin conversion call to the OpenAPI schema type of its result. Integer
 * converters give INTEGER, the other numeric ones give NUMBER, and boolean ones give BOOLEAN.
 */
package io.ktor.ide.oas

import com.intellij.microservices.oas.OasSchemaType

private val INT_CONVERTERS = listOf(
    "toInt", "toIntOrNull"
)

private val BOOLEAN_CONVERTERS = listOf(
    "toBoolean", "toBooleanStrict", "toBooleanStrictOrNull"
)

private val NUMBER_CONVERTERS = listOf(
    "toDouble", "toDoubleOrNull",
    "toLong", "toLongOrNull",
    "toBigDecimal", "toBigDecimalOrNull",
    "toBigInteger", "toBigIntegerOrNull",
    "toFloat", "toFloatOrNull",
    "toShort", "toShortOrNull"
)

/**
 * Names are checked in order, and any name not listed falls back to STRING. For example,
 * "toLongOrNull" gives NUMBER and "toString" gives STRING.
 */
private fun converterToSchemaType(name: String) =
    when (name) {
        in INT_CONVERTERS -> OasSchemaType.INTEGER
        in NUMBER_CONVERTERS -> OasSchemaType.NUMBER
        in BOOLEAN_CONVERTERS -> OasSchemaType.BOOLEAN
        else -> OasSchemaType.STRING
    }
