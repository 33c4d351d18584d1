// Stand-in for the IDE's bean serialization utilities: only what the plugin calls.
package com.intellij.util.xmlb;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

public final class XmlSerializerUtil {
    /** Copies each readable and writable bean property of {@code from} onto {@code to}. */
    public static <T> void copyBean(T from, T to) {
        try {
            for (PropertyDescriptor property : Introspector.getBeanInfo(from.getClass()).getPropertyDescriptors()) {
                if (property.getReadMethod() != null && property.getWriteMethod() != null) {
                    property.getWriteMethod().invoke(to, property.getReadMethod().invoke(from));
                }
            }
        } catch (IntrospectionException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }
}
