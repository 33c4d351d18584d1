// Stand-in for the IDE's coroutine read actions: the project is always smart here, the block runs directly.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project

suspend fun <T> smartReadAction(project: Project, action: () -> T): T = action()
