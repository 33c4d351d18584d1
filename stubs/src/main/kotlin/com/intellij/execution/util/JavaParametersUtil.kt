// Stand-in for the IDE's Java run helpers: the JRE check and a module's JDK and class path.
package com.intellij.execution.util

import com.intellij.execution.CommonJavaRunConfigurationParameters
import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.JavaRunConfigurationModule
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.openapi.roots.ProjectRootManager
import java.io.File

object JavaParametersUtil {
    /** An enabled alternative JRE must be a folder. */
    fun checkAlternativeJRE(configuration: CommonJavaRunConfigurationParameters) {
        val path = configuration.alternativeJrePath
        if (configuration.isAlternativeJrePathEnabled && (path == null || !File(path).isDirectory)) {
            throw RuntimeConfigurationException("'$path' is not a valid JRE home")
        }
    }

    /** The module's class path, on [jreHome] if given, else on the project's SDK, else on the JDK running the host. */
    fun configureModule(runModule: JavaRunConfigurationModule, params: JavaParameters, classPathType: Int, jreHome: String?) {
        params.jdkHome = jreHome ?: ProjectRootManager.getInstance(runModule.project).projectSdk?.homePath ?: System.getProperty("java.home")
        params.configureByModule(runModule.module ?: error("No module is chosen for the run"), classPathType)
    }
}
