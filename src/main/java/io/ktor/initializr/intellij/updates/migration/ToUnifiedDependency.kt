/*
 * Adapts a declared build dependency to its unified form for mapping over lists.
 */
package io.ktor.initializr.intellij.updates.migration

import com.intellij.buildsystem.model.DeclaredDependency
import com.intellij.buildsystem.model.unified.UnifiedDependency

internal object ToUnifiedDependency : (DeclaredDependency) -> UnifiedDependency {
    override fun invoke(dependency: DeclaredDependency): UnifiedDependency = dependency.unifiedDependency
}
