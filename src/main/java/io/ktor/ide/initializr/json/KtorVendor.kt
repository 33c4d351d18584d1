/*
 * Vendor details decoded from JSON, where the email may be absent but the URL is required.
 */
package io.ktor.ide.initializr.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KtorVendor(
    @SerialName("name")
    val name: String,
    @SerialName("email")
    val vendorEmail: String? = null,
    @SerialName("url")
    val vendorUrl: String
)
