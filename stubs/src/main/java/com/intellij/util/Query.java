// Stand-in for the IDE's search query: its results, found when asked.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Supplier;

public class Query<T> implements Iterable<T> {
    private final Supplier<Collection<T>> search;

    public Query(Supplier<Collection<T>> search) {
        this.search = search;
    }

    public Collection<T> findAll() {
        return new ArrayList<>(search.get());
    }

    @Override
    public Iterator<T> iterator() {
        return findAll().iterator();
    }
}
