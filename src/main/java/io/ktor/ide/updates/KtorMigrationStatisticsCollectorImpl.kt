/*
 * Times a migration and, when it reports success, logs one usage-statistics event with the full
 * duration, the retrieval duration, both versions and the source. runMigration runs the caller's
 * block on an inner builder. Inside that block, runMigrationRetrieval times just the retrieval
 * step and stores it in the collector's shared migrationRetrievalDurationMs field. Because that
 * field is set once and never reset, each instance supports one retrieval.
 */
package io.ktor.ide.updates

import io.ktor.ide.utils.KtorVersionModel
import io.ktor.ide.KtorFusCollectors.KTOR_FUS_EVENT_MIGRATION_APPLIED
import io.ktor.ide.KtorFusCollectors.KTOR_FUS_MIGRATION_FROM_VERSION_FIELD
import io.ktor.ide.KtorFusCollectors.KTOR_FUS_MIGRATION_FULL_DURATION_MS_FIELD
import io.ktor.ide.KtorFusCollectors.KTOR_FUS_MIGRATION_NEW_VERSION_FIELD
import io.ktor.ide.KtorFusCollectors.KTOR_FUS_MIGRATION_RETRIEVAL_DURATION_MS_FIELD
import io.ktor.ide.KtorFusCollectors.KTOR_FUS_MIGRATION_SOURCE_FIELD

internal class KtorMigrationStatisticsCollectorImpl(
    private val fromVersion: KtorVersionModel,
    private val newVersion: KtorVersionModel,
    private val migrationSource: MigrationSource,
) : KtorMigrationStatisticsCollector {
    /**
     * Null until runMigrationRetrieval finishes; the inner builder writes it and runMigration
     * reads it after the block returns.
     */
    private var migrationRetrievalDurationMs: Long? = null

    override fun runMigration(migrate: KtorMigrationStatisticsCollector.InsideMigrationStatisticsBuilder.() -> Boolean) {
        val startMs = System.currentTimeMillis()
        val result = InsideMigrationStatisticsBuilderImpl().migrate()
        // For example, a start at 1000 and an end at 1450 give 450 ms.
        val fullDurationMs = System.currentTimeMillis() - startMs

        if (result) {
            // If a successful block never called runMigrationRetrieval, this throws
            // IllegalArgumentException and nothing is logged; a failed block skips both.
            requireNotNull(migrationRetrievalDurationMs)
            KTOR_FUS_EVENT_MIGRATION_APPLIED.log(
                KTOR_FUS_MIGRATION_FULL_DURATION_MS_FIELD.with(fullDurationMs),
                KTOR_FUS_MIGRATION_RETRIEVAL_DURATION_MS_FIELD.with(migrationRetrievalDurationMs!!),
                KTOR_FUS_MIGRATION_FROM_VERSION_FIELD.with(fromVersion.toString()),
                KTOR_FUS_MIGRATION_NEW_VERSION_FIELD.with(newVersion.toString()),
                KTOR_FUS_MIGRATION_SOURCE_FIELD.with(migrationSource),
            )
        }
    }

    inner class InsideMigrationStatisticsBuilderImpl : KtorMigrationStatisticsCollector.InsideMigrationStatisticsBuilder {
        override fun <TMigration> runMigrationRetrieval(
            retrieveMigration: () -> TMigration,
        ): TMigration {
            // A second retrieval on the same collector throws, since the field is never cleared.
            require(migrationRetrievalDurationMs == null)
            val startMs = System.currentTimeMillis()
            val result = retrieveMigration()
            migrationRetrievalDurationMs = System.currentTimeMillis() - startMs
            return result
        }
    }
}
