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

    public void error(Throwable t) {
        error(t.getMessage(), t);
    }

    public void error(String message, Throwable t) {
        log("ERROR", message, t);
    }

    public void warn(Throwable t) {
        log("WARN", t.getMessage(), t);
    }

    public void info(String message, Throwable t) {
        log("INFO", message, t);
    }

    private void log(String level, String message, Throwable t) {
        String line = level + " " + category + ": " + message + (t == null ? "" : " (" + t + ")");
        lines.add(line);
        System.out.println(line);
    }
}
