// Stand-in for the IDE's event queue: flushing dispatches the AWT events already queued.
package com.intellij.ide;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.lang.reflect.InvocationTargetException;

public final class IdeEventQueue {
    private static final IdeEventQueue instance = new IdeEventQueue();

    public static IdeEventQueue getInstance() {
        return instance;
    }

    public void flushQueue() {
        if (EventQueue.isDispatchThread()) {
            // Dispatches the queued events until the marker posted behind them runs.
            SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            EventQueue.invokeLater(loop::exit);
            loop.enter();
            return;
        }
        try {
            EventQueue.invokeAndWait(() -> { });
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }
}
