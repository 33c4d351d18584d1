/*
 * Limits endpoint searches to the given module's own content, leaving out files from its
 * dependencies and any project test sources.
 */
package io.ktor.ide.actions.swagger

import com.intellij.microservices.endpoints.SearchScopeEndpointsFilter
import com.intellij.openapi.module.Module
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopesCore

class ModuleWithoutDependenciesFilter(val module: Module) : SearchScopeEndpointsFilter {
    override fun getSearchScope(): GlobalSearchScope {
        // Intersecting with the negated project test scope drops the test roots.
        return module.moduleContentScope.intersectWith(GlobalSearchScope.notScope(GlobalSearchScopesCore.projectTestScope(module.project)))
    }
}
