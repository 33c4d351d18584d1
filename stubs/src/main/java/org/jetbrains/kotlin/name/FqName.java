// Stand-in for the Kotlin compiler's qualified name: dot-separated segments, the root being empty.
package org.jetbrains.kotlin.name;

import java.util.ArrayList;
import java.util.List;

public final class FqName {
    public static final FqName ROOT = new FqName("");
    private final String fqName;

    public FqName(String fqName) {
        this.fqName = fqName;
    }

    public String asString() {
        return fqName;
    }

    public boolean isRoot() {
        return fqName.isEmpty();
    }

    public Name shortName() {
        return Name.identifier(fqName.substring(fqName.lastIndexOf('.') + 1));
    }

    public FqName parent() {
        int dot = fqName.lastIndexOf('.');
        return dot < 0 ? ROOT : new FqName(fqName.substring(0, dot));
    }

    public FqName child(Name name) {
        return new FqName(isRoot() ? name.asString() : fqName + "." + name.asString());
    }

    public List<Name> pathSegments() {
        List<Name> segments = new ArrayList<>();
        if (!isRoot()) for (String segment : fqName.split("\\.")) segments.add(Name.identifier(segment));
        return segments;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FqName && ((FqName) o).fqName.equals(fqName);
    }

    @Override
    public int hashCode() {
        return fqName.hashCode();
    }

    @Override
    public String toString() {
        return fqName;
    }
}
