/*
 * Keeps a per-project queue of suspend actions in project user data and runs it after the project
 * opens. scheduleOnNewProjectImport appends to the queue. The startup activity refuses to register
 * in unit-test or headless mode; otherwise it runs the queued actions in insertion order and then
 * removes the queue so they do not run again.
 */
package io.ktor.ide.startupactivities

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.extensions.ExtensionNotApplicableException
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.Key

/**
 * The list is mutable so that later schedules append to the same list instead of replacing it.
 */
private val KTOR_NEW_PROJECT_ACTIONS =
    Key<MutableList<suspend () -> Unit>>("ktor.new.project.from.wizard.actions")

class KtorNewProjectStartupActivity : ProjectActivity {
    init {
        val app = ApplicationManager.getApplication()
        if (app.isUnitTestMode || app.isHeadlessEnvironment) {
            // Throwing from the constructor keeps the platform from using this activity, so queued
            // actions never run in tests or headless runs.
            throw ExtensionNotApplicableException.create()
        }
    }

    override suspend fun execute(project: Project) {
        // No queue means nothing was scheduled for this project, so the method returns without
        // touching the user data.
        val actions = project.getUserData(KTOR_NEW_PROJECT_ACTIONS) ?: return

        for (action in actions) {
            action()
        }

        // The queue is cleared only after every action finishes. If one action throws, the
        // remaining ones are skipped and the queue stays set.
        project.putUserData(KTOR_NEW_PROJECT_ACTIONS, null)
    }
}

fun scheduleOnNewProjectImport(project: Project, action: suspend () -> Unit) {
    val oldActions = project.getUserData(KTOR_NEW_PROJECT_ACTIONS)
    if (oldActions == null) {
        project.putUserData(KTOR_NEW_PROJECT_ACTIONS, mutableListOf(action))
    } else {
        oldActions.add(action)
    }
}

/**
 * Hands the queue to callback and then clears it, but only when a queue exists.
 */
private inline fun withNewKtorProject(project: Project, callback: (List<suspend () -> Unit>) -> Unit) {
    val actions = project.getUserData(KTOR_NEW_PROJECT_ACTIONS)
    if (actions != null) {
        callback(actions)
        project.putUserData(KTOR_NEW_PROJECT_ACTIONS, null)
    }
}

/**
 * Suspends until smart mode and invokes process on the module.
 *
 * Looks for modules named [moduleName] or `[moduleName].main`, preferring one whose name contains `main`;
 * [process] receives null if no module matches.
 */
suspend fun <T> useMainModuleSmart(
    project: Project,
    moduleName: String,
    process: (Module?) -> T
): T {
    return smartReadAction(project) {
        val modules = ProjectUtil.getModules(project)
        // For example, with moduleName app, the modules app and app.main both match and app.main
        // is chosen. If only app is present, it is used.
        val module = modules.filter { module ->
            module.name == moduleName || module.name == moduleName + ".main"
        }.let { matched ->
            matched.firstOrNull { it.name.contains("main") } ?: matched.firstOrNull()
        }
        process(module)
    }
}
