// Stand-in for the IDE's UI condition: whether it holds now, and a listener told when it changes.
package com.intellij.ui.layout

abstract class ComponentPredicate {
    abstract operator fun invoke(): Boolean
    abstract fun addListener(listener: (Boolean) -> Unit)
}
