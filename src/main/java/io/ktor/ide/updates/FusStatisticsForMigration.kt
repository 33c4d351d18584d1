/*
 * Runs a migration, then logs a usage-statistics event with its wall-clock duration in
 * milliseconds and the source and target versions as strings.
 */
package io.ktor.ide.updates

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.eventLog.events.VarargEventId

import io.ktor.ide.KtorFusCollectors
import io.ktor.ide.utils.KtorVersionModel

suspend fun fusStatisticsForMigration(from: KtorVersionModel, to: KtorVersionModel, migrate: suspend () -> Unit) {
    val start = System.currentTimeMillis()
    // If migrate throws, nothing is logged, because the exception leaves before the event.
    migrate()
    val fullDuration = System.currentTimeMillis() - start
    KtorFusCollectors.KTOR_FUS_EVENT_MIGRATION_APPLIED.log(
        KtorFusCollectors.KTOR_FUS_MIGRATION_FULL_DURATION_MS_FIELD.with(fullDuration),
        KtorFusCollectors.KTOR_FUS_MIGRATION_FROM_VERSION_FIELD.with(from.toString()),
        KtorFusCollectors.KTOR_FUS_MIGRATION_NEW_VERSION_FIELD.with(to.toString())
    )
}
