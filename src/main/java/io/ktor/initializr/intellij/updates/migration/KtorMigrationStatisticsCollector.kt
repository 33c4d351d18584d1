package io.ktor.initializr.intellij.updates.migration

interface KtorMigrationStatisticsCollector {
    /**
     * The migrate block returns true when a migration was applied; only then is a usage event
     * logged.
     */
    fun runMigration(migrate: InsideMigrationStatisticsBuilder.() -> Boolean)

    interface InsideMigrationStatisticsBuilder {
        fun <TMigration : Any> runMigrationRetrieval(
            retrieveMigration: () -> TMigration,
        ): TMigration
    }
}
