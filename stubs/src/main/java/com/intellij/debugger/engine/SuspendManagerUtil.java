// Stand-in for the IDE debugger's suspend manager helpers.
package com.intellij.debugger.engine;

import java.util.List;

public final class SuspendManagerUtil {
    /** The latest paused context, where evaluation runs; null when the debuggee is not paused. */
    public static SuspendContextImpl getContextForEvaluation(SuspendManager suspendManager) {
        List<SuspendContextImpl> contexts = suspendManager.getPausedContexts();
        return contexts.isEmpty() ? null : contexts.get(contexts.size() - 1);
    }
}
