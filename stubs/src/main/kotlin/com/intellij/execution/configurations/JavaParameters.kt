// Stand-in for the IDE's parameters of a Java program: JDK, class path, main class, options and environment.
package com.intellij.execution.configurations

import com.intellij.execution.ShortenCommandLine
import com.intellij.openapi.module.Module
import java.io.File

class JavaParameters {
    val vmParametersList = ParametersList()
    val programParametersList = ParametersList()
    val classPath = mutableListOf<String>()
    var jdkHome: String? = null
    var mainClass: String? = null
    var workingDirectory: String? = null
    var env: Map<String, String> = emptyMap()
    var isPassParentEnvs = true
    var shortenCommandLine: ShortenCommandLine? = null

    /** The module's output folder and its libraries' jars in the local Maven repository; provided ones only with that type. */
    fun configureByModule(module: Module, classPathType: Int) {
        val maven = File(module.dir, "pom.xml").isFile
        classPath += File(module.dir, if (maven) "target/classes" else "build/classes/kotlin/main").path
        for (coordinates in module.libraries) {
            if (classPathType != JDK_AND_CLASSES_AND_PROVIDED && coordinates in module.providedLibraries) continue
            val (group, artifact, version) = coordinates.split(":").takeIf { it.size == 3 } ?: continue
            classPath += File(System.getProperty("user.home"), ".m2/repository/${group.replace('.', '/')}/$artifact/$version/$artifact-$version.jar").path
        }
    }

    companion object {
        const val JDK_AND_CLASSES = 1
        const val JDK_AND_CLASSES_AND_PROVIDED = 2
    }
}
