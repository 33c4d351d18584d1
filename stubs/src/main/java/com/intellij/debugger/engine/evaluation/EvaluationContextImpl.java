// Stand-in for the IDE debugger's evaluation context at a stop: calls run on its suspend context's thread.
package com.intellij.debugger.engine.evaluation;

import com.intellij.debugger.engine.DebugProcess;
import com.intellij.debugger.engine.SuspendContextImpl;
import com.intellij.debugger.jdi.StackFrameProxyImpl;

public class EvaluationContextImpl implements EvaluationContext {
    private final SuspendContextImpl suspendContext;

    public EvaluationContextImpl(SuspendContextImpl suspendContext, StackFrameProxyImpl frameProxy) {
        this.suspendContext = suspendContext;
    }

    @Override
    public DebugProcess getDebugProcess() {
        return suspendContext.getDebugProcess();
    }

    @Override
    public SuspendContextImpl getSuspendContext() {
        return suspendContext;
    }
}
