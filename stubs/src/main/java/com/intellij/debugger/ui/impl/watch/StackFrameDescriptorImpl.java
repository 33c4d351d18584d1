// Stand-in for the IDE debugger's descriptor of a stack frame: its debug process, frame proxy and source position.
package com.intellij.debugger.ui.impl.watch;

import com.intellij.debugger.SourcePosition;
import com.intellij.debugger.engine.DebugProcess;
import com.intellij.debugger.jdi.StackFrameProxyImpl;
import com.sun.jdi.Location;

public class StackFrameDescriptorImpl {
    private final DebugProcess debugProcess;
    private final StackFrameProxyImpl frameProxy;
    private final SourcePosition sourcePosition;

    /**
     * The debug process and position come in as given, while the IDE class builds itself from a
     * frame proxy and a methods tracker.
     */
    public StackFrameDescriptorImpl(DebugProcess debugProcess, StackFrameProxyImpl frameProxy, SourcePosition sourcePosition) {
        this.debugProcess = debugProcess;
        this.frameProxy = frameProxy;
        this.sourcePosition = sourcePosition;
    }

    public DebugProcess getDebugProcess() {
        return debugProcess;
    }

    public StackFrameProxyImpl getFrameProxy() {
        return frameProxy;
    }

    public Location getLocation() {
        return frameProxy.location();
    }

    public SourcePosition getSourcePosition() {
        return sourcePosition;
    }
}
