// Stand-in for the IDE's SDK search: starts a lookup among the SDKs the stand-in host knows.
package com.intellij.openapi.roots.ui.configuration

object SdkLookup {
    fun newLookupBuilder() = SdkLookupBuilder()
}
