// Stand-in for the IDE's Java run helpers: the JRE check and a module's JDK and class path.
package com.intellij.execution.util;

import com.intellij.execution.CommonJavaRunConfigurationParameters;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.JavaRunConfigurationModule;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectRootManager;

import java.io.File;

public final class JavaParametersUtil {
    /** An enabled alternative JRE must be a folder. */
    public static void checkAlternativeJRE(CommonJavaRunConfigurationParameters configuration) throws RuntimeConfigurationException {
        String path = configuration.getAlternativeJrePath();
        if (configuration.isAlternativeJrePathEnabled() && (path == null || !new File(path).isDirectory())) {
            throw new RuntimeConfigurationException("'" + path + "' is not a valid JRE home");
        }
    }

    /** The module's class path, on [jreHome] if given, else on the project's SDK, else on the JDK running the host. */
    public static void configureModule(JavaRunConfigurationModule runModule, JavaParameters params, int classPathType, String jreHome) {
        Sdk sdk = ProjectRootManager.getInstance(runModule.getProject()).getProjectSdk();
        params.setJdkHome(jreHome != null ? jreHome : sdk != null ? sdk.getHomePath() : System.getProperty("java.home"));
        if (runModule.getModule() == null) throw new IllegalStateException("No module is chosen for the run");
        params.configureByModule(runModule.getModule(), classPathType);
    }
}
