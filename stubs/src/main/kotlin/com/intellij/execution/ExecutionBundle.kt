// Stand-in for the IDE's messages of run configurations: the texts that the plugin asks for.
package com.intellij.execution

import java.text.MessageFormat

object ExecutionBundle {
    private val messages = mapOf(
        "application.configuration.include.provided.scope" to "Add dependencies with \"provided\" scope to classpath",
        "group.java.options" to "Java",
        "application.configuration.main.class" to "Main class:",
        "application.configuration.main.class.placeholder" to "Main class",
        "main.method.not.found.in.class.error.message" to "''main'' method not found in class ''{0}''",
        "class.not.found.in.module.error.message" to "Class ''{0}'' not found in module ''{1}''",
    )

    /**
     * Only the keys above exist; any other key makes getValue throw NoSuchElementException.
     */
    fun message(key: String, vararg params: Any?): String = MessageFormat.format(messages.getValue(key), *params)
}
