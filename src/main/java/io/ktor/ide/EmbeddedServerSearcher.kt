/*
 * Walks a UAST tree and adds every call named embeddedServer to references, which grows across
 * visits and is never cleared.
 */
package io.ktor.ide

import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.visitor.AbstractUastVisitor

class EmbeddedServerSearcher : AbstractUastVisitor() {
    val references: MutableList<UElement> = mutableListOf()

    override fun visitCallExpression(node: UCallExpression): Boolean {
        if (node.methodName == "embeddedServer") {
            references.add(node)
            // True tells the visitor not to descend into this call's arguments.
            return true
        }
        return false
    }
}
