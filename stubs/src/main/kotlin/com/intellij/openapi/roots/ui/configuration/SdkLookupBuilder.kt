// Stand-in for the IDE's SDK lookup: the one JDK the stand-in host knows is the one it runs on.
package com.intellij.openapi.roots.ui.configuration

import com.intellij.openapi.projectRoots.JavaSdkType
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.projectRoots.SdkTypeId

class SdkLookupBuilder {
    private var versionFilter: (String) -> Boolean = { true }
    private var sdkType: SdkTypeId? = null
    private var onResolved: (Sdk?) -> Unit = {}

    fun withVersionFilter(filter: (String) -> Boolean) = apply { versionFilter = filter }

    fun withSdkType(type: SdkTypeId) = apply { sdkType = type }

    fun onSdkNameResolved(handler: (Sdk?) -> Unit) = apply { onResolved = handler }

    /** Hands on the running JDK when it is of the asked kind and passes the version filter, else null. */
    fun executeLookup() {
        val version = System.getProperty("java.version")
        val found = sdkType is JavaSdkType && versionFilter(version)
        onResolved(if (found) Sdk("java $version", System.getProperty("java.home")) else null)
    }
}
