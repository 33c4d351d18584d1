// Stand-in for the IDE's starter field checks: each answers an error message for a text, or null.
package com.intellij.ide.starters.shared

import com.intellij.openapi.observable.properties.GraphProperty
import java.io.File
import javax.lang.model.SourceVersion

val CHECK_NOT_EMPTY: TextValidationFunction get() = ValidationFunctions.CHECK_NOT_EMPTY

object ValidationFunctions {
    val CHECK_NOT_EMPTY = TextValidationFunction { if (it.isNullOrBlank()) "The field must be set" else null }

    val CHECK_NO_WHITESPACES = TextValidationFunction { text ->
        if (text.orEmpty().any { it.isWhitespace() }) "The field must not contain spaces" else null
    }

    /** A dot-separated part of the text that is a Java keyword is refused. */
    val CHECK_NO_RESERVED_WORDS = TextValidationFunction { text ->
        text.orEmpty().split('.').firstOrNull { SourceVersion.isKeyword(it) }?.let { "'$it' is a reserved word" }
    }

    /** A location that is a file, or that cannot be created under its nearest existing folder, is refused. */
    val CHECK_LOCATION_FOR_ERROR = TextValidationFunction { text ->
        val location = File(text.orEmpty()).absoluteFile
        val existing = generateSequence(location) { it.parentFile }.first { it.exists() }
        when {
            location.exists() && !location.isDirectory -> "$location is not a folder"
            !existing.canWrite() -> "Cannot create a folder in $existing"
            else -> null
        }
    }

    /** Warns when the folder named by the checked text in [location] already holds files. */
    fun createLocationWarningValidator(location: GraphProperty<String>) = TextValidationFunction { name ->
        val folder = File(location.get(), name.orEmpty())
        if (folder.list()?.isNotEmpty() == true) "The folder $folder is not empty" else null
    }
}
