// Stand-in for the IDE debugger's suspend manager: the suspend contexts of the debuggee's current stops.
package com.intellij.debugger.engine;

import java.util.ArrayList;
import java.util.List;

public class SuspendManager {
    private final List<SuspendContextImpl> pausedContexts = new ArrayList<>();

    /** The contexts of the stops that the debuggee is paused at, the latest last. */
    public List<SuspendContextImpl> getPausedContexts() {
        return pausedContexts;
    }
}
