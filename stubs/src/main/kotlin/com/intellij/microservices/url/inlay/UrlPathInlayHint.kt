// Stand-in for the IDE's URL inlay hint: an element of code shown with its URL context.
package com.intellij.microservices.url.inlay

import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.psi.PsiElement

interface UrlPathInlayHint {
    val context: UrlPathContext
}

class PsiElementUrlPathInlayHint(element: PsiElement, override val context: UrlPathContext) : UrlPathInlayHint
