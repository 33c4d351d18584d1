// Stand-in for the IDE's UI DSL property: a value read and written, here a Kotlin property's.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import javax.swing.JComboBox
import kotlin.reflect.KMutableProperty0

interface MutableProperty<T> {
    fun get(): T
    fun set(value: T)
}

/** The property as a nullable one; null is not written to it. */
fun <T : Any> KMutableProperty0<T>.toNullableProperty(): MutableProperty<T?> = object : MutableProperty<T?> {
    override fun get(): T? = this@toNullableProperty.get()
    override fun set(value: T?) {
        value?.let(this@toNullableProperty::set)
    }
}

/** Shows the property's item; the panel's apply writes the selected item to it. */
fun <T> Cell<JComboBox<T>>.bindItem(property: MutableProperty<T?>) = apply {
    component.selectedItem = property.get()
    @Suppress("UNCHECKED_CAST")
    component.putClientProperty(DialogPanel.APPLY, { property.set(component.selectedItem as T?) })
}
