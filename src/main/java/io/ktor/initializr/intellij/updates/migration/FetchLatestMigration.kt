/*
 * Fetches the latest migration description from the generator web API on a pooled thread, blocking
 * the caller until it arrives.
 */
package io.ktor.initializr.intellij.updates.migration

import com.intellij.openapi.application.ApplicationManager
import io.ktor.ide.initializr.KtorGeneratorWebAPI
import io.ktor.ide.initializr.json.KtorMigrationUtil
import java.util.concurrent.TimeUnit

internal class FetchLatestMigration(private val generatorApi: KtorGeneratorWebAPI) : () -> KtorMigrationUtil? {
    override fun invoke(): KtorMigrationUtil? {
        // get waits at most 20 seconds and then throws TimeoutException, and a failure inside
        // getLatestMigration surfaces as ExecutionException; a non-matching result casts to null.
        return ApplicationManager.getApplication().executeOnPooledThread<KtorMigrationUtil> {
            generatorApi.getLatestMigration()
        }.get(20, TimeUnit.SECONDS) as? KtorMigrationUtil
    }
}
