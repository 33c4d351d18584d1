// Stand-in for the IDE debugger's position manager: maps JDI locations and source positions both ways.
package com.intellij.debugger;

import com.intellij.debugger.engine.evaluation.EvaluationContext;
import com.intellij.debugger.jdi.StackFrameProxyImpl;
import com.intellij.debugger.requests.ClassPrepareRequestor;
import com.intellij.util.ThreeState;
import com.sun.jdi.Location;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.request.ClassPrepareRequest;

import java.util.List;

public interface PositionManager {
    SourcePosition getSourcePosition(Location location);

    List<ReferenceType> getAllClasses(SourcePosition classPosition);

    List<Location> locationsOfLine(ReferenceType type, SourcePosition position);

    ClassPrepareRequest createPrepareRequest(ClassPrepareRequestor requestor, SourcePosition position);

    /**
     * This method is abstract in this stub, while the IDE interface gives it a default that
     * returns ThreeState.UNSURE.
     */
    ThreeState evaluateCondition(EvaluationContext context, StackFrameProxyImpl frame, Location location, String expression);
}
