// Stand-in for the IDE's observable properties: a value that tells its listeners after each change.
package com.intellij.openapi.observable.properties

class PropertyGraph {
    fun <T> property(initial: T): GraphProperty<T> = GraphPropertyImpl { initial }

    /** The value is first computed when it is first read. */
    fun <T> lazyProperty(initial: () -> T): GraphProperty<T> = GraphPropertyImpl(initial)
}

interface ObservableProperty<T> {
    fun get(): T

    fun afterChange(listener: (T) -> Unit)
}

interface GraphProperty<T> : ObservableProperty<T> {
    fun set(value: T)

    /** After each change of [parent], this property takes the value of [update]. */
    fun dependsOn(parent: ObservableProperty<*>, update: () -> T) = parent.afterChange { set(update()) }
}

class GraphPropertyImpl<T>(initial: () -> T) : GraphProperty<T> {
    private val initialValue by lazy(initial)
    private var value: Any? = UNSET
    private val listeners = mutableListOf<(T) -> Unit>()

    @Suppress("UNCHECKED_CAST")
    override fun get() = (if (value === UNSET) initialValue else value) as T

    override fun set(value: T) {
        if (value == get()) return
        this.value = value
        listeners.forEach { it(value) }
    }

    override fun afterChange(listener: (T) -> Unit) {
        listeners += listener
    }

    companion object {
        private val UNSET = Any()

        fun <T> PropertyGraph.graphProperty(initial: () -> T): GraphProperty<T> = GraphPropertyImpl(initial)
    }
}
