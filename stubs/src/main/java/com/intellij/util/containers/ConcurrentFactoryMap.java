// Stand-in for the IDE's factory map: a value is computed on its key's first lookup and kept (null too).
package com.intellij.util.containers;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class ConcurrentFactoryMap {
    public static <K, V> Map<K, V> createMap(Function<? super K, ? extends V> computeValue) {
        return new HashMap<>() {
            @Override
            @SuppressWarnings("unchecked")
            public synchronized V get(Object key) {
                if (!containsKey(key)) put((K) key, computeValue.apply((K) key));
                return super.get(key);
            }
        };
    }
}
