// Stand-in for the IDE's XML serializer of settings beans: each field of the bean as <option name value/> in a
// JDOM element (strings, booleans, ints and enums).
package com.intellij.util.xmlb;

import org.jdom.Element;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class XmlSerializer {
    public static void serializeInto(Object bean, Element element) {
        try {
            for (Field field : bean.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                Object value = field.get(bean);
                if (value == null) continue;
                String text = value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
                element.addContent(new Element("option").setAttribute("name", field.getName()).setAttribute("value", text));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deserializeInto(Object bean, Element element) {
        try {
            for (Object child : element.getChildren("option")) {
                Element option = (Element) child;
                Field field;
                try {
                    field = bean.getClass().getDeclaredField(option.getAttributeValue("name"));
                } catch (NoSuchFieldException e) {
                    continue;
                }
                field.setAccessible(true);
                String value = option.getAttributeValue("value");
                Class type = field.getType();
                field.set(bean, type == boolean.class ? (Object) Boolean.parseBoolean(value)
                        : type == int.class ? (Object) Integer.parseInt(value)
                        : type.isEnum() ? Enum.valueOf(type, value) : value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
