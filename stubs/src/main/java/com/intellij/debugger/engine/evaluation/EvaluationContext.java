// Stand-in for the IDE debugger's evaluation context: where calls into the debuggee run.
package com.intellij.debugger.engine.evaluation;

import com.intellij.debugger.engine.DebugProcess;
import com.intellij.debugger.engine.SuspendContextImpl;

public interface EvaluationContext {
    DebugProcess getDebugProcess();

    SuspendContextImpl getSuspendContext();
}
