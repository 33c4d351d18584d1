// Stand-in for the IDE's collection helpers: only what the plugin calls.
package com.intellij.util.containers;

import java.util.function.Predicate;

public final class ContainerUtil {
    /** The first element that matches, or null. */
    public static <T> T find(Iterable<? extends T> items, Predicate<? super T> condition) {
        for (T item : items) {
            if (condition.test(item)) return item;
        }
        return null;
    }
}
