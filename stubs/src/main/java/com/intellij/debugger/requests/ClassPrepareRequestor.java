// Stand-in for the IDE debugger's receiver of class-prepare events.
package com.intellij.debugger.requests;

public interface ClassPrepareRequestor {
}
