// Stand-in for the IDE's parameters of a Java program: JDK, class path, main class, options and environment.
package com.intellij.execution.configurations;

import com.intellij.execution.ShortenCommandLine;
import com.intellij.openapi.module.Module;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaParameters {
    public static final int JDK_AND_CLASSES = 1;
    public static final int JDK_AND_CLASSES_AND_PROVIDED = 2;
    private final ParametersList vmParametersList = new ParametersList();
    private final ParametersList programParametersList = new ParametersList();
    private final List<String> classPath = new ArrayList<>();
    private String jdkHome;
    private String mainClass;
    private String workingDirectory;
    private Map<String, String> env = new HashMap<>();
    private boolean passParentEnvs = true;
    private ShortenCommandLine shortenCommandLine;

    /** The module's output folder and its libraries' jars in the local Maven repository; provided ones only with that type. */
    public void configureByModule(Module module, int classPathType) {
        boolean maven = new File(module.getDir(), "pom.xml").isFile();
        classPath.add(new File(module.getDir(), maven ? "target/classes" : "build/classes/kotlin/main").getPath());
        for (String coordinates : module.libraries) {
            if (classPathType != JDK_AND_CLASSES_AND_PROVIDED && module.providedLibraries.contains(coordinates)) continue;
            String[] parts = coordinates.split(":");
            if (parts.length != 3) continue;
            File jar = new File(System.getProperty("user.home"), ".m2/repository/" + parts[0].replace('.', '/') + "/"
                    + parts[1] + "/" + parts[2] + "/" + parts[1] + "-" + parts[2] + ".jar");
            classPath.add(jar.getPath());
        }
    }

    public List<String> getClassPath() {
        return classPath;
    }

    public String getJdkHome() {
        return jdkHome;
    }

    public void setJdkHome(String jdkHome) {
        this.jdkHome = jdkHome;
    }

    public String getMainClass() {
        return mainClass;
    }

    public void setMainClass(String mainClass) {
        this.mainClass = mainClass;
    }

    public ParametersList getVMParametersList() {
        return vmParametersList;
    }

    public ParametersList getProgramParametersList() {
        return programParametersList;
    }

    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public Map<String, String> getEnv() {
        return env;
    }

    public void setEnv(Map<String, String> env) {
        this.env = new HashMap<>(env);
    }

    public boolean isPassParentEnvs() {
        return passParentEnvs;
    }

    public void setPassParentEnvs(boolean passParentEnvs) {
        this.passParentEnvs = passParentEnvs;
    }

    public ShortenCommandLine getShortenCommandLine() {
        return shortenCommandLine;
    }

    public void setShortenCommandLine(ShortenCommandLine shortenCommandLine) {
        this.shortenCommandLine = shortenCommandLine;
    }
}
