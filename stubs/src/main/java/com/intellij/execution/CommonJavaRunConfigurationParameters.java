// Stand-in for the IDE's parameters of a Java program run: VM options, alternative JRE and the class to run.
package com.intellij.execution;

public interface CommonJavaRunConfigurationParameters extends CommonProgramRunConfigurationParameters {
    void setVMParameters(String value);

    String getVMParameters();

    boolean isAlternativeJrePathEnabled();

    void setAlternativeJrePathEnabled(boolean enabled);

    String getAlternativeJrePath();

    void setAlternativeJrePath(String path);

    String getRunClass();

    String getPackage();
}
