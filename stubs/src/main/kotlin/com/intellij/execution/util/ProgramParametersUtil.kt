// Stand-in for the IDE's program run helpers: the working directory check.
package com.intellij.execution.util

import com.intellij.execution.CommonProgramRunConfigurationParameters
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import java.io.File

object ProgramParametersUtil {
    /** A working directory, when one is given, must exist. */
    fun checkWorkingDirectoryExist(configuration: CommonProgramRunConfigurationParameters, project: Project, module: Module?) {
        val dir = configuration.workingDirectory
        if (!dir.isNullOrEmpty() && !File(dir).isDirectory) throw RuntimeConfigurationException("Working directory '$dir' does not exist")
    }
}
