// Stand-in for the IDE's property helpers: derived properties that follow the ones they are made from.
package com.intellij.openapi.observable.util

import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import java.io.File

/** Check box states kept for the run, by key. */
private val booleanStorage = mutableMapOf<String, Boolean>()

/** Starts from the value kept under [key], if any, and keeps each new value there. */
fun GraphProperty<Boolean>.bindBooleanStorage(key: String): GraphProperty<Boolean> = apply {
    booleanStorage[key]?.let { set(it) }
    afterChange { booleanStorage[key] = it }
}

/** The canonical path of the child named by [name] in the folder this property holds. */
fun ObservableProperty<String>.joinCanonicalPath(name: ObservableProperty<String>): ObservableProperty<String> {
    val folder = this
    return object : ObservableProperty<String> {
        override fun get(): String = File(folder.get(), name.get()).canonicalPath

        override fun afterChange(listener: (String) -> Unit) {
            folder.afterChange { listener(get()) }
            name.afterChange { listener(get()) }
        }
    }
}

/** This property seen through [map]; setting it sets this property to [backMap] of the value. */
fun <T, R> GraphProperty<T>.transform(map: (T) -> R, backMap: (R) -> T): GraphProperty<R> {
    val source = this
    return object : GraphProperty<R> {
        override fun get(): R = map(source.get())
        override fun set(value: R) = source.set(backMap(value))
        override fun afterChange(listener: (R) -> Unit) = source.afterChange { listener(map(it)) }
    }
}
