// Stand-in for the IDE's cached-value provider: a value with the dependencies that end it.
package com.intellij.psi.util;

public interface CachedValueProvider<T> {
    Result<T> compute();

    final class Result<T> {
        private final T value;
        private final Object[] dependencies;

        private Result(T value, Object[] dependencies) {
            this.value = value;
            this.dependencies = dependencies;
        }

        public static <T> Result<T> create(T value, Object... dependencies) {
            return new Result<>(value, dependencies);
        }

        public T getValue() {
            return value;
        }

        public Object[] getDependencies() {
            return dependencies;
        }
    }
}
