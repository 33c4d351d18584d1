/*
 * Supplies the OpenAPI specification for a Ktor URL target by squashing the specifications of all
 * its OAS URL mappings into one.
 */
package io.ktor.ide.oas

import com.intellij.microservices.oas.OasSpecificationProvider
import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.microservices.oas.serialization.squashOpenApiSpecifications
import com.intellij.microservices.url.UrlTargetInfo
import io.ktor.ide.KtorUrlTargetInfo

class KtorOasSpecificationProvider : OasSpecificationProvider {
    override fun getOasSpecification(urlTargetInfo: UrlTargetInfo): OpenApiSpecification? {
        // Targets that are not Ktor targets get no specification.
        val ktorUrlInfo = (urlTargetInfo as? KtorUrlTargetInfo) ?: return null

        return squashOpenApiSpecifications(ktorUrlInfo.urlMapping.asOasUrlMappings().map { it.oasInfo })
    }
}
