// Stand-in for the IDE's HTTP client: real requests through java.net, which give up after a while (10 s to connect
// unless the caller sets its own time, 30 s to read).
package com.intellij.util.io

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URI

object HttpRequests {
    fun request(url: String) = RequestBuilder(url, "GET", null)

    fun post(url: String, contentType: String) = RequestBuilder(url, "POST", contentType)

    /** The failure's message with the request's URL; the flag is not read here. */
    fun createErrorMessage(e: IOException, request: Request, @Suppress("UNUSED_PARAMETER") flag: Boolean): String =
        "Request to ${request.url} failed: ${e.message}"

    class RequestBuilder internal constructor(
        private val url: String,
        private val method: String,
        private val contentType: String?
    ) {
        private var userAgent: String? = null
        private var connectTimeout = 10_000
        private var readResponseOnError = false

        fun userAgent(value: String) = apply { userAgent = value }
        fun connectTimeout(millis: Int) = apply { connectTimeout = millis }
        fun isReadResponseOnError(value: Boolean) = apply { readResponseOnError = value }

        /** Opens the connection, hands it to [processor] and closes it; failures are thrown. */
        fun <T> connect(processor: (Request) -> T): T {
            val connection = URI(url).toURL().openConnection() as HttpURLConnection
            connection.requestMethod = method
            connection.connectTimeout = connectTimeout
            connection.readTimeout = 30_000
            userAgent?.let { connection.setRequestProperty("User-Agent", it) }
            contentType?.let { connection.setRequestProperty("Content-Type", it) }
            try {
                return processor(Request(url, connection, readResponseOnError))
            } finally {
                connection.disconnect()
            }
        }

        /** As [connect], but an I/O failure gives [defaultValue], logged to [logger] when one is given. */
        fun <T> connect(processor: (Request) -> T, defaultValue: T?, logger: Logger?): T? = try {
            connect(processor)
        } catch (e: IOException) {
            logger?.info("Request to $url failed", e)
            defaultValue
        }
    }

    class Request internal constructor(
        val url: String,
        private val connection: HttpURLConnection,
        private val readResponseOnError: Boolean
    ) {
        val reader: BufferedReader get() = body().bufferedReader()

        val inputStream: InputStream get() = body()

        fun write(text: String) {
            connection.doOutput = true
            connection.outputStream.use { it.write(text.toByteArray()) }
        }

        fun saveToFile(file: File, indicator: ProgressIndicator?): File {
            body().use { input -> file.outputStream().use { input.copyTo(it) } }
            return file
        }

        private fun body(): InputStream {
            val code = connection.responseCode
            if (code < 400) return connection.inputStream
            if (readResponseOnError) connection.errorStream?.let { return it }
            throw IOException("$code ${connection.responseMessage}")
        }
    }
}
