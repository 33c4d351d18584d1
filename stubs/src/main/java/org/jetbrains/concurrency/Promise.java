// Stand-in for the IDE's promise: the work behind it has run directly, so it holds its value.
package org.jetbrains.concurrency;

import java.util.function.Function;

public final class Promise<T> {
    private final T value;

    private Promise(T value) {
        this.value = value;
    }

    public static <T> Promise<T> resolved(T value) {
        return new Promise<>(value);
    }

    public <R> Promise<R> then(Function<? super T, ? extends R> next) {
        return resolved(next.apply(value));
    }
}
