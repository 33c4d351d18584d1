package io.ktor.ide

import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.kotlin.idea.KotlinFileType

/**
 * The part of the scope that is Kotlin files.
 */
fun getKotlinRestrictedScope(scope: GlobalSearchScope): GlobalSearchScope =
    GlobalSearchScope.getScopeRestrictedByFileTypes(scope, KotlinFileType.INSTANCE)
