package io.ktor.ide

import com.intellij.java.library.JavaLibraryModificationTracker
import com.intellij.openapi.module.Module
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.uast.UastModificationTracker
import io.ktor.ide.oas.getContentTypeCallParameter
import org.jetbrains.kotlin.idea.base.psi.kotlinFqName
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.visitor.AbstractUastVisitor

/**
 * Computed once per module and cached until the UAST or Java library modification tracker changes;
 * both routing calls and route extensions feed one visitor.
 */
fun getAllUrlMappings(module: Module): List<KtorUrlMapping> {
    return CachedValuesManager.getManager(module.project).getCachedValue(module) {
        val visitor = KtorRoutingVisitor()
        io.ktor.ide.withProgress {
            module
                .searchRoutingCalls()
                .forEach { it.accept(visitor) }
            module
                .searchRouteExtensions()
                .forEach { it.accept(visitor) }
        }
        val results = visitor.getSortedMappings()

        CachedValueProvider.Result.create(
            results,
            UastModificationTracker.getInstance(module.project),
            JavaLibraryModificationTracker.getInstance(module.project)
        )
    }
}

/**
 * Returns an empty set when the call has no serialization configuration body. Several converters
 * accumulate, and duplicates collapse: gson plus jackson still yield a single "application/json".
 */
fun UCallExpression.getSupportedContentTypes(): Set<String> {
    val lambdaExpression = getPluginConfigBodyOrNull("io.ktor.serialization.Configuration") ?: return emptySet()
    val visitor = object : AbstractUastVisitor() {
        val contentTypes = mutableSetOf<String>()

        override fun visitCallExpression(node: UCallExpression): Boolean {
            // Returning true skips this call's children, so nested calls are not inspected.
            val inheritsSerializationConfiguration = node.receiverType.inheritsFqName("io.ktor.serialization.Configuration")
            if (!inheritsSerializationConfiguration) {
                return true
            }
            val function = node.resolve() ?: return true
            val functionCallFqn = function.kotlinFqName ?: return true
            contentTypes += when (functionCallFqn) {
                KTOR_XML_METHOD -> listOf("application/xml")
                KTOR_GSON_METHOD -> listOf("application/json")
                KTOR_JSON_METHOD -> listOf("application/json")
                KTOR_JACKSON_METHOD -> listOf("application/json")
                KTOR_REGISTER_METHOD -> {
                    val contentTypes = node.getContentTypeCallParameter("*/*")
                    contentTypes
                }
                else -> {
                    return true
                }
            }
            return true
        }
    }
    lambdaExpression.accept(visitor)
    return visitor.contentTypes
}
