// Stand-in for the IDE debugger's suspend context: one stop of the debuggee, on the JDI thread it suspended.
package com.intellij.debugger.engine;

import com.sun.jdi.ThreadReference;

public class SuspendContextImpl {
    private final DebugProcessImpl debugProcess;
    private final ThreadReference thread;

    public SuspendContextImpl(DebugProcessImpl debugProcess, ThreadReference thread) {
        this.debugProcess = debugProcess;
        this.thread = thread;
    }

    public DebugProcessImpl getDebugProcess() {
        return debugProcess;
    }

    public ThreadReference getThread() {
        return thread;
    }
}
