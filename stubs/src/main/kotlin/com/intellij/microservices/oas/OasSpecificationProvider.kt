// Stand-in for the IDE's extension giving the OpenAPI description of a URL target; the extensions come from plugin.xml.
package com.intellij.microservices.oas

import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.extensions.ExtensionPointName

interface OasSpecificationProvider {
    fun getOasSpecification(urlTargetInfo: UrlTargetInfo): OpenApiSpecification?

    companion object {
        val EP_NAME = ExtensionPointName<OasSpecificationProvider>("com.intellij.microservices.oasSpecificationProvider")
    }
}
