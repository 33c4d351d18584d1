// Stand-in for the IDE's cached values: a value is kept on its holder, one per provider, while every
// dependency is a modification tracker whose count has not changed; other dependencies are not tracked
// here, so such a value is computed each time.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.UserDataHolder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CachedValuesManager {
    private static final CachedValuesManager instance = new CachedValuesManager();
    private static final Key<Map<Class<?>, Object[]>> CACHE = new Key<>("cached values");

    public static CachedValuesManager getManager(Project project) {
        return instance;
    }

    private static long[] stamps(Object[] dependencies) {
        long[] stamps = new long[dependencies.length];
        for (int i = 0; i < dependencies.length; i++) {
            if (!(dependencies[i] instanceof ModificationTracker)) return null;
            stamps[i] = ((ModificationTracker) dependencies[i]).getModificationCount();
        }
        return stamps;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getCachedValue(UserDataHolder holder, CachedValueProvider<T> provider) {
        Map<Class<?>, Object[]> cache = holder.getUserData(CACHE);
        if (cache == null) holder.putUserData(CACHE, cache = new HashMap<>());
        Object[] entry = cache.get(provider.getClass());
        if (entry != null && Arrays.equals((long[]) entry[2], stamps((Object[]) entry[1]))) return (T) entry[0];
        CachedValueProvider.Result<T> result = provider.compute();
        long[] stamps = stamps(result.getDependencies());
        if (stamps != null) cache.put(provider.getClass(), new Object[]{result.getValue(), result.getDependencies(), stamps});
        return result.getValue();
    }
}
