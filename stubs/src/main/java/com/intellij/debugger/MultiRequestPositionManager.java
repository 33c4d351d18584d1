// Stand-in for the IDE debugger's position manager that asks for several class-prepare requests at once.
package com.intellij.debugger;

import com.intellij.debugger.requests.ClassPrepareRequestor;
import com.sun.jdi.request.ClassPrepareRequest;

import java.util.List;

public interface MultiRequestPositionManager extends PositionManager {
    List<ClassPrepareRequest> createPrepareRequests(ClassPrepareRequestor requestor, SourcePosition position);
}
