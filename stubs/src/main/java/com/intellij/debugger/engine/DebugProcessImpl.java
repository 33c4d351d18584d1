// Stand-in for the IDE's debug process over a JDI connection: its project and suspend manager; method calls
// are invoked with JDI on the suspended thread.
package com.intellij.debugger.engine;

import com.intellij.debugger.engine.evaluation.EvaluationContext;
import com.intellij.openapi.project.Project;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.Value;

import java.util.List;

public class DebugProcessImpl implements DebugProcess {
    private final Project project;
    private final SuspendManager suspendManager = new SuspendManager();

    public DebugProcessImpl(Project project) {
        this.project = project;
    }

    @Override
    public Project getProject() {
        return project;
    }

    public SuspendManager getSuspendManager() {
        return suspendManager;
    }

    @Override
    public Value invokeMethod(EvaluationContext context, ObjectReference object, Method method, List<? extends Value> args) throws Exception {
        return object.invokeMethod(context.getSuspendContext().getThread(), method, args, ObjectReference.INVOKE_SINGLE_THREADED);
    }
}
