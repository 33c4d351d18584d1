// Stand-in for the IDE's logger: lines are printed to standard output and kept in a list.
package com.intellij.openapi.diagnostic;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Logger {
    /** Every line logged in this run. */
    public static final List<String> lines = new CopyOnWriteArrayList<>();
    private final String category;

    private Logger(String category) {
        this.category = category;
    }

    public static Logger getInstance(Class<?> type) {
        return new Logger(type.getName());
    }

    public void info(Throwable t) {
        info(t.getMessage(), t);
    }

    public void error(String message, Throwable t) {
        String line = "ERROR " + category + ": " + message + " (" + t + ")";
        lines.add(line);
        System.out.println(line);
    }

    public void info(String message, Throwable t) {
        String line = "INFO " + category + ": " + message + (t == null ? "" : " (" + t + ")");
        lines.add(line);
        System.out.println(line);
    }
}
