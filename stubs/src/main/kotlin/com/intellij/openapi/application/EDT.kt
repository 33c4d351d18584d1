// Stand-in for the IDE's UI-thread coroutine dispatcher: the block runs where it resumes, as invokeLater runs directly.
package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

val Dispatchers.EDT: CoroutineDispatcher get() = Unconfined
