// Stand-in for the IDE's presentation of an HTTP endpoint: its path, methods and source.
package com.intellij.microservices.endpoints.presentation

import com.intellij.navigation.ItemPresentation
import javax.swing.Icon

class HttpMethodPresentation(val path: String, val httpMethods: List<String>, val source: String?, icon: Icon?) : ItemPresentation {
    override fun getPresentableText() = path
    override fun getLocationString() = source
}
