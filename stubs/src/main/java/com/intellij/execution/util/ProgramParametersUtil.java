// Stand-in for the IDE's program run helpers: the working directory check.
package com.intellij.execution.util;

import com.intellij.execution.CommonProgramRunConfigurationParameters;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.io.File;

public final class ProgramParametersUtil {
    /** A working directory, when one is given, must exist. */
    public static void checkWorkingDirectoryExist(CommonProgramRunConfigurationParameters configuration, Project project, Module module)
            throws RuntimeConfigurationException {
        String dir = configuration.getWorkingDirectory();
        if (dir != null && !dir.isEmpty() && !new File(dir).isDirectory()) {
            throw new RuntimeConfigurationException("Working directory '" + dir + "' does not exist");
        }
    }
}
