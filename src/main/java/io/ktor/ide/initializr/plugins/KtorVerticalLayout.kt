package io.ktor.ide.initializr.plugins

import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.LayoutManager2

/**
 * Stacks a container's visible children top to bottom, gap px apart, each at its preferred size. A
 * child added with FILL_HORIZONTAL takes the container's width; one added with FILL also takes the
 * height left over by the others. The preferred width is at least width.
 */
open class KtorVerticalLayout(
    private val gap: Int,
    private val width: Int = 0,
    private val defaultConstraint: String? = null
) : LayoutManager2 {
    companion object {
        const val FILL_HORIZONTAL = "fill_h"
        const val FILL = "fill"
    }

    private val constraints = HashMap<Component, Any?>()

    override fun addLayoutComponent(comp: Component, constraints: Any?) {
        this.constraints[comp] = constraints
    }

    override fun addLayoutComponent(name: String?, comp: Component) {
        constraints[comp] = name
    }

    override fun removeLayoutComponent(comp: Component) {
        constraints.remove(comp)
    }

    private fun constraintOf(comp: Component) = constraints[comp] ?: defaultConstraint

    private fun layoutSize(parent: Container, sizeOf: (Component) -> Dimension): Dimension {
        val children = parent.components.filter { it.isVisible }
        val insets = parent.insets
        val width = maxOf(width, children.maxOfOrNull { sizeOf(it).width } ?: 0)
        val height = children.sumOf { sizeOf(it).height } + gap * maxOf(0, children.size - 1)
        return Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom)
    }

    override fun preferredLayoutSize(parent: Container) = layoutSize(parent) { it.preferredSize }

    override fun minimumLayoutSize(parent: Container) = layoutSize(parent) { it.minimumSize }

    override fun maximumLayoutSize(target: Container) = Dimension(Int.MAX_VALUE, Int.MAX_VALUE)

    override fun layoutContainer(parent: Container) {
        val children = parent.components.filter { it.isVisible }
        val insets = parent.insets
        val innerWidth = parent.width - insets.left - insets.right
        var y = insets.top
        children.forEachIndexed { index, child ->
            val size = child.preferredSize
            val constraint = constraintOf(child)
            val width = if (constraint == FILL || constraint == FILL_HORIZONTAL) innerWidth else minOf(size.width, innerWidth)
            // The height below this child: the preferred heights of the later children with their gaps.
            val below = children.drop(index + 1).sumOf { it.preferredSize.height + gap }
            val height = if (constraint == FILL) maxOf(size.height, parent.height - insets.bottom - y - below) else size.height
            child.setBounds(insets.left, y, width, height)
            y += height + gap
        }
    }

    override fun getLayoutAlignmentX(target: Container) = 0f

    override fun getLayoutAlignmentY(target: Container) = 0f

    override fun invalidateLayout(target: Container) {}
}
