package io.ktor.ide.initializr

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.BufferedReader

/**
 * Reads a whole response as JSON and hands it to parse.
 */
internal class JsonResponseParser<T>(
    private val parse: (JsonElement) -> T
) : (BufferedReader) -> T {
    override fun invoke(reader: BufferedReader): T = parse(JsonParser.parseReader(reader))
}
