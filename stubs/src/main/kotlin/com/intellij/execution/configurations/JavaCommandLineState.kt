// Stand-in for the IDE's run of a Java program: its parameters, made once, and the command line built from them.
package com.intellij.execution.configurations

import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.execution.runners.ExecutionEnvironment
import java.io.File

abstract class JavaCommandLineState protected constructor(environment: ExecutionEnvironment) : RunProfileState {
    var consoleBuilder: TextConsoleBuilder? = null

    val javaParameters: JavaParameters by lazy { createJavaParameters() }

    protected abstract fun createJavaParameters(): JavaParameters

    /** java, VM options, class path, main class and program arguments, in the working directory and environment. */
    fun createCommandLine(): ProcessBuilder = with(javaParameters) {
        val command = listOf("$jdkHome/bin/java") + vmParametersList.list +
                listOf("-classpath", classPath.joinToString(File.pathSeparator), mainClass!!) + programParametersList.list
        ProcessBuilder(command).also { builder ->
            workingDirectory?.takeIf { it.isNotEmpty() }?.let { builder.directory(File(it)) }
            if (!isPassParentEnvs) builder.environment().clear()
            builder.environment().putAll(env)
        }
    }
}
