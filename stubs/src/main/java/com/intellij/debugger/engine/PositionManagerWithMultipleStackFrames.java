// Stand-in for the IDE debugger's position manager that makes the stack frames shown for a JDI frame.
package com.intellij.debugger.engine;

import com.intellij.debugger.PositionManager;
import com.intellij.debugger.ui.impl.watch.StackFrameDescriptorImpl;
import com.intellij.xdebugger.frame.XStackFrame;

import java.util.List;

public interface PositionManagerWithMultipleStackFrames extends PositionManager {
    List<XStackFrame> createStackFrames(StackFrameDescriptorImpl descriptor);
}
