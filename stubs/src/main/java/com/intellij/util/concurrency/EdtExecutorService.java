// Stand-in for the IDE's delayed UI-thread executor: a daemon scheduler that runs each task after its delay.
package com.intellij.util.concurrency;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class EdtExecutorService {
    private static final ScheduledExecutorService instance = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "EdtExecutorService");
        thread.setDaemon(true);
        return thread;
    });

    public static ScheduledExecutorService getScheduledExecutorInstance() {
        return instance;
    }
}
