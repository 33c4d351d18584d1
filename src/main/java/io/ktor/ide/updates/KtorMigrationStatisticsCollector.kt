package io.ktor.ide.updates

import io.ktor.ide.utils.KtorVersionModel

interface KtorMigrationStatisticsCollector {
    /**
     * The migrate block returns true when a migration was applied; only then is a usage event
     * logged.
     */
    fun runMigration(migrate: InsideMigrationStatisticsBuilder.() -> Boolean)

    interface InsideMigrationStatisticsBuilder {
        fun <TMigration> runMigrationRetrieval(
            retrieveMigration: () -> TMigration,
        ): TMigration
    }

    companion object {
        /** Runs [migrate] measured, as a migration started from the notification (the only starter of this kind). */
        fun performRefactoringsMeasured(
            oldVersion: KtorVersionModel,
            newVersion: KtorVersionModel,
            migrate: InsideMigrationStatisticsBuilder.() -> Boolean,
        ) = KtorMigrationStatisticsCollectorImpl(oldVersion, newVersion, MigrationSource.NOTIFICATION).runMigration(migrate)
    }
}
