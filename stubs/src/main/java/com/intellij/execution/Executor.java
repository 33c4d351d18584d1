// Stand-in for the IDE's executor (run, debug...) of a run configuration: only its type.
package com.intellij.execution;

public interface Executor {
}
