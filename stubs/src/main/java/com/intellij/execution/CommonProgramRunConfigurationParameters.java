// Stand-in for the IDE's parameters of a program run: arguments, working directory and environment.
package com.intellij.execution;

import java.util.Map;

public interface CommonProgramRunConfigurationParameters {
    void setProgramParameters(String value);

    String getProgramParameters();

    void setWorkingDirectory(String value);

    String getWorkingDirectory();

    void setEnvs(Map<String, String> envs);

    Map<String, String> getEnvs();

    void setPassParentEnvs(boolean passParentEnvs);

    boolean isPassParentEnvs();
}
