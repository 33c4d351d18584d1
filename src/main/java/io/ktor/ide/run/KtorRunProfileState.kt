/*
 * Turns a KtorRunConfiguration's settings into the JavaParameters that launch its main class. The
 * module's classpath and JDK are set first. Then come the main class, the VM and program
 * arguments, the working directory, the environment and command-line shortening. Development mode
 * adds one system property.
 */
package io.ktor.ide.run

import com.intellij.execution.configurations.JavaCommandLineState
import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.util.JavaParametersUtil

/**
 * Ktor's development-mode system property.
 */
private const val KTOR_DEVELOPMENT_PROPERTY = "io.ktor.development"

/**
 * Runs a [KtorRunConfiguration]'s main class on the module's JDK and classpath.
 */
class KtorRunProfileState(
    private val configuration: KtorRunConfiguration,
    environment: ExecutionEnvironment
) : JavaCommandLineState(environment) {
    override fun createJavaParameters(): JavaParameters {
        val params = JavaParameters()
        // Provided-scope libraries go on the classpath only when the configuration includes them.
        val classPathType = if (configuration.includeProvidedScope) {
            JavaParameters.JDK_AND_CLASSES_AND_PROVIDED
        } else {
            JavaParameters.JDK_AND_CLASSES
        }
        // The alternative JRE path is used only when enabled; passing null lets the module's own
        // JDK be used.
        val jreHome = if (configuration.isAlternativeJrePathEnabled) configuration.alternativeJrePath else null
        JavaParametersUtil.configureModule(configuration.configurationModule, params, classPathType, jreHome)

        params.mainClass = configuration.runClass
        params.vmParametersList.addParametersString(configuration.vmParameters)
        // Development mode adds -Dio.ktor.development=true after the user's own VM parameters.
        if (configuration.ktorDevelopmentMode) {
            params.vmParametersList.addProperty(KTOR_DEVELOPMENT_PROPERTY, "true")
        }
        params.programParametersList.addParametersString(configuration.programParameters)
        params.workingDirectory = configuration.workingDirectory
        params.env = configuration.envs
        // Controls whether the launched process also inherits the IDE's environment in addition to
        // envs.
        params.isPassParentEnvs = configuration.isPassParentEnvs
        params.shortenCommandLine = configuration.shortenCommandLine
        return params
    }
}
