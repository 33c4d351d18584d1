// Stand-in for the Kotlin compiler's qualified name: dot-separated segments, the root being empty.
package org.jetbrains.kotlin.name;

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

    public FqName child(Name name) {
        return new FqName(isRoot() ? name.asString() : fqName + "." + name.asString());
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
        // Gives the empty string for the root, where the Kotlin compiler's class gives `<root>`.
        return fqName;
    }
}
