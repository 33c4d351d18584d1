// Stand-in for Gradle's lazily set value.
package org.gradle.api.provider;

public interface Property<T> {
    T getOrNull();
}
