// Stand-in for the IDE's observable properties: a value that tells its listeners after each change.
package com.intellij.openapi.observable.properties

class PropertyGraph

interface GraphProperty<T> {
    fun get(): T

    fun set(value: T)

    fun afterChange(listener: (T) -> Unit)
}

class GraphPropertyImpl<T>(initial: () -> T) : GraphProperty<T> {
    private var value = initial()
    private val listeners = mutableListOf<(T) -> Unit>()

    override fun get() = value

    override fun set(value: T) {
        if (value == this.value) return
        this.value = value
        listeners.forEach { it(value) }
    }

    override fun afterChange(listener: (T) -> Unit) {
        listeners += listener
    }

    companion object {
        fun <T> PropertyGraph.graphProperty(initial: () -> T): GraphProperty<T> = GraphPropertyImpl(initial)
    }
}
