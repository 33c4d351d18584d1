package io.ktor.initializr.intellij.updates.migration

/**
 * Does nothing, for callers that need a no-op callback.
 */
internal object KtorMigrationServicePerformRefactoringsMeasuredClosure2 : () -> Unit {
    override fun invoke() {}
}
