// Stand-in for the IDE debugger's proxy of a JDI stack frame: the frame's `this` and location, as given.
package com.intellij.debugger.jdi;

import com.sun.jdi.Location;
import com.sun.jdi.ObjectReference;

public class StackFrameProxyImpl {
    private final ObjectReference thisObject;
    private final Location location;

    public StackFrameProxyImpl(ObjectReference thisObject, Location location) {
        this.thisObject = thisObject;
        this.location = location;
    }

    public ObjectReference thisObject() {
        return thisObject;
    }

    public Location location() {
        return location;
    }
}
