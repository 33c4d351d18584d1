// Stand-in for the IDE's modification tracker: a count that grows with each change.
package com.intellij.openapi.util;

public interface ModificationTracker {
    long getModificationCount();
}
