// Stand-in for the IDE's list of command-line parameters.
package com.intellij.execution.configurations

class ParametersList {
    val list = mutableListOf<String>()

    /** Adds the parameters written in [parameters], split at white space. */
    fun addParametersString(parameters: String?) {
        if (!parameters.isNullOrBlank()) list += parameters.trim().split(Regex("\\s+"))
    }

    fun addProperty(name: String, value: String) {
        list += "-D$name=$value"
    }
}
