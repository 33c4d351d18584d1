// Stand-in for the IDE's marker of exceptions that steer control flow (cancellation) and are not errors.
package com.intellij.openapi.diagnostic;

public interface ControlFlowException {
}
