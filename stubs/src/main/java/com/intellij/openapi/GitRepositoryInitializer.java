// Stand-in for the IDE's Git set-up of a new project: runs git init (and git add) in the folder; none without git on the PATH.
package com.intellij.openapi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public final class GitRepositoryInitializer {
    public static GitRepositoryInitializer getInstance() {
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            if (new File(dir, "git").canExecute()) return new GitRepositoryInitializer();
        }
        return null;
    }

    public void initRepository(Project project, VirtualFile root, boolean addFilesToVcs) {
        git(root, "init");
        if (addFilesToVcs) git(root, "add", ".");
    }

    private static void git(VirtualFile root, String... args) {
        String[] command = new String[args.length + 1];
        command[0] = "git";
        System.arraycopy(args, 0, command, 1, args.length);
        try {
            new ProcessBuilder(command).directory(new File(root.getPath())).inheritIO().start().waitFor();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
