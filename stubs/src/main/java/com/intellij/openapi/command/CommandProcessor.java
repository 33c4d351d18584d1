// Stand-in for the IDE's undoable commands: a command runs its block directly.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;

public final class CommandProcessor {
    private static final CommandProcessor instance = new CommandProcessor();

    public static CommandProcessor getInstance() {
        return instance;
    }

    public void executeCommand(Project project, Runnable command, String name, Object groupId) {
        command.run();
    }
}
