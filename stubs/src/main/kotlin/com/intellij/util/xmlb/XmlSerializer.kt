// Stand-in for the IDE's XML serializer of settings beans: each field of the bean as <option name value/> in a
// JDOM element (strings, booleans, ints and enums).
package com.intellij.util.xmlb

import org.jdom.Element
import java.lang.reflect.Modifier

object XmlSerializer {
    fun serializeInto(bean: Any, element: Element) {
        for (field in bean.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }) {
            field.isAccessible = true
            val value = field.get(bean) ?: continue
            element.addContent(Element("option").setAttribute("name", field.name).setAttribute("value", (value as? Enum<*>)?.name ?: value.toString()))
        }
    }

    fun deserializeInto(bean: Any, element: Element) {
        for (option in element.getChildren("option").map { it as Element }) {
            val field = bean.javaClass.declaredFields.firstOrNull { it.name == option.getAttributeValue("name") } ?: continue
            field.isAccessible = true
            val value = option.getAttributeValue("value")
            field.set(bean, when {
                field.type == Boolean::class.javaPrimitiveType -> value.toBoolean()
                field.type == Int::class.javaPrimitiveType -> value.toInt()
                field.type.isEnum -> field.type.enumConstants.first { (it as Enum<*>).name == value }
                else -> value
            })
        }
    }
}
