// Stand-in for the host's HTTP-client generation extension: the host hands a generator the project and the
// requests to write client code for, and shows the file it answers.
package com.intellij.microservices.client.generator

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

interface HttpClientGenerator {
    fun generate(project: Project, requests: List<HttpClientRequest>): PsiFile

    companion object {
        val EP_NAME = ExtensionPointName<HttpClientGenerator>("com.intellij.microservices.httpClientGenerator")
    }
}
