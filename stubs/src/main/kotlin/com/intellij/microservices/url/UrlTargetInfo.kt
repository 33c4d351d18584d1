// Stand-in for the IDE's URL target: where a URL (schemes, authorities, path, methods) leads in the code.
package com.intellij.microservices.url

import com.intellij.psi.PsiElement
import javax.swing.Icon

interface UrlQueryParameter

interface UrlTargetInfo {
    val schemes: List<String>
    val authorities: List<Authority>
    val path: UrlPath
    val methods: Set<String>
    val icon: Icon

    fun resolveToPsiElement(): PsiElement?
    fun isDeprecated(): Boolean
    fun getSource(): String
    fun getDocumentationPsiElement(): PsiElement?
    fun getQueryParameters(): Iterable<UrlQueryParameter>
    fun getContentTypes(): Set<String>
}
