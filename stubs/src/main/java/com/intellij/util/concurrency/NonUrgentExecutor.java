// Stand-in for the IDE's executor of non-urgent background work: it runs the work directly.
package com.intellij.util.concurrency;

import java.util.concurrent.Executor;

public final class NonUrgentExecutor implements Executor {
    private static final NonUrgentExecutor instance = new NonUrgentExecutor();

    public static NonUrgentExecutor getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
