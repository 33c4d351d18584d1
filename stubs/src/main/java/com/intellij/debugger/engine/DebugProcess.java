// Stand-in for the IDE's debug process: the project being debugged, and method calls in the debuggee.
package com.intellij.debugger.engine;

import com.intellij.debugger.engine.evaluation.EvaluationContext;
import com.intellij.openapi.project.Project;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.Value;

import java.util.List;

public interface DebugProcess {
    Project getProject();

    /** Calls {@code method} on {@code object} in the debuggee, on the thread of the context's suspend context. */
    Value invokeMethod(EvaluationContext context, ObjectReference object, Method method, List<? extends Value> args) throws Exception;
}
