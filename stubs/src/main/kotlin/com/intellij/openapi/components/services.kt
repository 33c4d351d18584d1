// Stand-in for the IDE's service accessors: only what the plugin calls.
package com.intellij.openapi.components

import com.intellij.openapi.application.ApplicationManager

/** The application service of type [T]. */
inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().getService(T::class.java)
