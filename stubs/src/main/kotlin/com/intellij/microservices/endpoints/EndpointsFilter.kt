// Stand-in for the IDE's Endpoints view filters: the files searched for endpoints.
package com.intellij.microservices.endpoints

import com.intellij.openapi.module.Module
import com.intellij.psi.search.GlobalSearchScope

interface EndpointsFilter

interface SearchScopeEndpointsFilter : EndpointsFilter {
    fun getSearchScope(): GlobalSearchScope

    /** The scope with what it depends on; here the scope itself. */
    val transitiveSearchScope: GlobalSearchScope get() = getSearchScope()
}

/** The endpoints of one module's files. */
class ModuleEndpointsFilter(val module: Module) : SearchScopeEndpointsFilter {
    override fun getSearchScope(): GlobalSearchScope = module.moduleScope
}
