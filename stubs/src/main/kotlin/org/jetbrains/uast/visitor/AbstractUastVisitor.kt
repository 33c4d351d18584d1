// Stand-in for the IDE's base UAST visitor: visits everything, skipping nothing.
package org.jetbrains.uast.visitor

import org.jetbrains.uast.UElement

abstract class AbstractUastVisitor : UastVisitor {
    override fun visitElement(node: UElement): Boolean = false
}
