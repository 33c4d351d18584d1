// Stand-in for the IDE's run of a Java program: its parameters, made once, and the command line built from them.
package com.intellij.execution.configurations;

import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.runners.ExecutionEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class JavaCommandLineState implements RunProfileState {
    private final ExecutionEnvironment environment;
    private TextConsoleBuilder consoleBuilder;
    private JavaParameters javaParameters;

    protected JavaCommandLineState(ExecutionEnvironment environment) {
        this.environment = environment;
    }

    public ExecutionEnvironment getEnvironment() {
        return environment;
    }

    public TextConsoleBuilder getConsoleBuilder() {
        return consoleBuilder;
    }

    public void setConsoleBuilder(TextConsoleBuilder consoleBuilder) {
        this.consoleBuilder = consoleBuilder;
    }

    protected abstract JavaParameters createJavaParameters();

    public JavaParameters getJavaParameters() {
        if (javaParameters == null) javaParameters = createJavaParameters();
        return javaParameters;
    }

    /** java, VM options, class path, main class and program arguments, in the working directory and environment. */
    public ProcessBuilder createCommandLine() {
        JavaParameters params = getJavaParameters();
        List<String> command = new ArrayList<>(List.of(params.getJdkHome() + "/bin/java"));
        command.addAll(params.getVMParametersList().getList());
        command.addAll(List.of("-classpath", String.join(File.pathSeparator, params.getClassPath()), params.getMainClass()));
        command.addAll(params.getProgramParametersList().getList());
        ProcessBuilder builder = new ProcessBuilder(command);
        String dir = params.getWorkingDirectory();
        if (dir != null && !dir.isEmpty()) builder.directory(new File(dir));
        if (!params.isPassParentEnvs()) builder.environment().clear();
        builder.environment().putAll(params.getEnv());
        return builder;
    }
}
