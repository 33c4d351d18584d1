/*
 * Upgrades a project's Ktor dependencies and source code to the newest version the generator
 * service offers. getMigrationVersionIfNeeded decides whether an upgrade applies,
 * showMigrationNotification offers it at most once per target version, and either
 * tryPerformMigration overload starts it. The migration fetches migration data, then for each
 * module swaps dependency coordinates and applies structural search-and-replace templates, then
 * rewrites imports in a second pass before refreshing the project. Two atomic references record
 * the last version notified and the last one migrated to, and indicatorFraction carries the
 * progress step shared by every progress update.
 */
package io.ktor.ide.updates

import com.intellij.buildsystem.model.unified.UnifiedDependency
import com.intellij.buildsystem.model.unified.UnifiedDependencyRepository
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.runUndoTransparentWriteAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.externalSystem.autoimport.ProjectRefreshAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.impl.cache.CacheManager
import com.intellij.psi.search.FileTypeIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.UsageSearchContext
import com.intellij.structuralsearch.JavaStructuralSearchProfile
import com.intellij.structuralsearch.MatchOptions
import com.intellij.structuralsearch.Matcher
import com.intellij.structuralsearch.plugin.replace.ReplaceOptions
import com.intellij.structuralsearch.plugin.replace.ReplacementInfo
import com.intellij.structuralsearch.plugin.replace.impl.Replacer
import com.intellij.structuralsearch.plugin.replace.ui.ReplaceConfiguration
import com.intellij.structuralsearch.plugin.ui.ConfigurationUtil
import com.intellij.structuralsearch.plugin.ui.SearchConfiguration
import com.intellij.structuralsearch.plugin.util.CollectingMatchResultSink
import com.intellij.util.SmartList
import io.ktor.ide.KtorDisposableService
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.KtorStarterIcons
import io.ktor.ide.detectMaxKtorVersion
import io.ktor.ide.getKotlinRestrictedScope
import io.ktor.ide.hasKtorLibrary
import io.ktor.ide.initializr.KtorGeneratorWebAPI
import io.ktor.ide.initializr.json.KtorMigrationUtil
import io.ktor.ide.plugins.add.KtorPluginsService
import io.ktor.ide.plugins.add.onProjectImportFinished
import io.ktor.ide.settings.KtorConfigurable
import io.ktor.ide.settings.KtorSettings
import io.ktor.ide.updates.migration.step.BuildDependencyService
import io.ktor.ide.updates.migration.step.depToString
import io.ktor.ide.updates.migration.step.stringToDep
import io.ktor.ide.utils.KtorVersionModel
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference
import org.jetbrains.kotlin.descriptors.findClassAcrossModuleDependencies
import org.jetbrains.kotlin.idea.KotlinFileType
import org.jetbrains.kotlin.idea.base.facet.isTestModule
import org.jetbrains.kotlin.idea.base.util.runWhenSmart
import org.jetbrains.kotlin.idea.caches.project.toDescriptor
import org.jetbrains.kotlin.idea.core.util.toPsiFile
import org.jetbrains.kotlin.idea.project.platform
import org.jetbrains.kotlin.idea.util.projectStructure.allModules
import org.jetbrains.kotlin.name.ClassId
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.resolve.ImportPath

/**
 * Project-level service, so each project has its own notified and migrated versions, and both hold
 * across notifications and migration runs.
 */
@Service
class KtorMigrationService(private val project: Project) {
    companion object {
        /**
         * Looks up the per-project instance through the platform service container, so repeated
         * calls for the same project return the same object.
         */
        fun forProject(project: Project): KtorMigrationService = project.getService(KtorMigrationService::class.java)

        private const val KTOR_MIGRATION_NOTIFICATION_GROUP_ID = "ktor"
        /**
         * Used as a plain text filter during import rewriting: a file whose text lacks this import
         * prefix is skipped before its imports are examined.
         */
        private const val FILE_WITH_KTOR_WORD = "import io.ktor."
        private const val FEATURE_OBJECT = "Feature"

        private const val KTOR_GROUP = "io.ktor"
    }

    /**
     * Fallback and starting value: a module with no detectable Ktor version is treated as 1.0.0,
     * and both trackers start here, so any real release compares as newer.
     */
    private val INITIAL_KTOR_VERSION = KtorVersionModel.parseVersion("1.0.0")!!

    /**
     * Compare-and-set loops on these two references let concurrent callers agree on one winner
     * without locking.
     */
    private val lastNotifiedVersion = AtomicReference(INITIAL_KTOR_VERSION)
    private val lastMigratedVersion = AtomicReference(INITIAL_KTOR_VERSION)
    /**
     * Progress step added by every updateAndCheckCanceled call; it is reset to zero and recomputed
     * at the start of each migration run, so runs overlapping in time share it.
     */
    private var indicatorFraction = 0.0

    /**
     * Takes the highest Ktor version detected in the module, or INITIAL_KTOR_VERSION when none is
     * found.
     */
    internal fun ktorVersion(module: Module): KtorVersionModel =
        detectMaxKtorVersion(module) ?: INITIAL_KTOR_VERSION

    /**
     * Returns true when the user cancelled, false otherwise, including always false when there is
     * no indicator, as in unit-test mode. text replaces the main line only when given, while text2
     * is always overwritten, cleared to empty when null.
     */
    private fun updateAndCheckCanceled(indicator: ProgressIndicator?, text: String? = null, text2: String? = null): Boolean {
        indicator ?: return false
        text?.let { indicator.text = it }
        text2?.let { indicator.text2 = it } ?: run { indicator.text2 = "" }
        // Each call advances the bar by the current step, whatever message it shows.
        indicator.fraction += indicatorFraction
        return try {
            // checkCanceled signals cancellation by throwing; that exception is caught here and
            // turned into the true result, so callers stop by returning instead of unwinding.
            indicator.checkCanceled()
            false
        } catch (ignore: Exception) {
            true
        }
    }

    /**
     * Returns the version to offer, or null when the migration level is NONE, the module is
     * multiplatform, no newer version is available, or the module is already at or above it.
     */
    fun getMigrationVersionIfNeeded(module: Module, generatorApi: KtorGeneratorWebAPI): KtorVersionModel? {
        val settingsService = KtorSettings.getInstance(module.project)
        val migrationLevel = settingsService.migrationLevel

        if (migrationLevel == KtorSettings.MigrationLevel.NONE) return null

        if (module.isMppModule()) return null

        val currentKtorVersion = ktorVersion(module)

        // If the module is now older than the last migration target, the target is lowered to the
        // module's version and the notified version is reset. Example: last migrated 2.0.0 and
        // module at 1.6.0 sets the target to 1.6.0, so 2.0.0 can be offered again. The loop
        // repeats only when another thread changed the reference in between.
        while (true) {
            val last = lastMigratedVersion.get()
            if (currentKtorVersion >= last) break

            // the module's version is below the last migrated one: reset so the migration is offered again
            lastNotifiedVersion.set(INITIAL_KTOR_VERSION)
            lastMigratedVersion.compareAndSet(last, currentKtorVersion)
        }

        // The highest available version depends on the migration level chosen in settings; when
        // none is known, no migration is offered.
        val maxAvailableFrameworkVersion = KtorPluginsService.getMaxAvailableKtorVersion(module.project, migrationLevel)
            ?: return null

        if (ktorVersion(module) < maxAvailableFrameworkVersion) {
            return maxAvailableFrameworkVersion
        }

        return null
    }

    /** Offers the migration of [module] to the version that [getMigrationVersionIfNeeded] finds, if any. */
    fun migrateToLatestKtorIfNeeded(module: Module, generatorApi: KtorGeneratorWebAPI) {
        val version = getMigrationVersionIfNeeded(module, generatorApi) ?: return
        showMigrationNotification(module, generatorApi, version)
    }

    /**
     * Builds a notification with four actions: stop offering migrations, open settings, migrate
     * the whole project, or migrate only this module.
     */
    fun showMigrationNotification(
        module: Module,
        generatorApi: KtorGeneratorWebAPI,
        maxAvailableFrameworkVersion: KtorVersionModel
    ) {
        val dependencyService = BuildDependencyService.forProject(module.project)
        val notification = Notification(
            KTOR_MIGRATION_NOTIFICATION_GROUP_ID,
            KtorStarterBundle.message("ktor.should.migrate.to.new.version", maxAvailableFrameworkVersion),
            NotificationType.IDE_UPDATE
        )
            .setIcon(KtorStarterIcons.Ktor)
            .addAction(
                NotificationAction.create(
                    KtorStarterBundle.message("ktor.migration.dont.show.again")
                ) { _, notification ->
                    val settings = KtorSettings.getInstance(project)
                    // Setting the level to NONE makes getMigrationVersionIfNeeded return null from
                    // then on, so no further prompt appears.
                    settings.migrationLevel = KtorSettings.MigrationLevel.NONE

                    notification.expire()
                }
            )
            .addAction(
                NotificationAction.create(
                    KtorStarterBundle.message("ktor.open.migration.settings")
                ) { _, notification ->
                    ShowSettingsUtil.getInstance().showSettingsDialog(project, KtorConfigurable::class.java)
                    notification.expire()
                }
            )
            .addAction(
                NotificationAction.create(
                    KtorStarterBundle.message("ktor.perform.migration.action")
                ) { _, notification ->
                    tryPerformMigration(module, maxAvailableFrameworkVersion, generatorApi, dependencyService, notification)
                }
            )
            .addAction(
                NotificationAction.create(
                    KtorStarterBundle.message(
                        "ktor.perform.migration.module.action",
                        module.name
                    )
                ) { _, notification ->
                    tryPerformMigration(
                        module,
                        maxAvailableFrameworkVersion,
                        generatorApi,
                        dependencyService,
                        notification,
                        migrateFullProject = false
                    )
                }
            )

        // Shows the notification only to the caller that moves lastNotifiedVersion to this target;
        // a second call for the same version, or a losing racer, breaks without showing it. A
        // failed compare-and-set retries, because another thread may have stored a different
        // version.
        while (true) {
            val last = lastNotifiedVersion.get()
            if (last == maxAvailableFrameworkVersion) break // already notified
            if (lastNotifiedVersion.compareAndSet(last, maxAvailableFrameworkVersion)) {
                // now notify
                notification.notify(project)
                break
            }
        }
    }

    /**
     * Reads the version options from the generator's settings template, drops titles that do not
     * parse as versions and takes the highest. Returns null when the template, its version field
     * or its options are missing, or when nothing parses.
     */
    private fun maxAvailableKtorVersion(generatorApi: KtorGeneratorWebAPI): KtorVersionModel? {
        return generatorApi.getSettingsTemplate()?.ktorVersion?.options
            ?.map { it.title }
            ?.mapNotNull { KtorVersionModel.parseVersion(it) }
            ?.maxOrNull()
    }

    /**
     * Compares with inequality, not ordering, so it is also true when the module's version is
     * newer than the generator's highest or differs in any other way.
     */
    internal fun newKtorVersionExists(
        module: Module,
        generatorApi: KtorGeneratorWebAPI
    ): Boolean {
        val maxAvailableFrameworkVersion = maxAvailableKtorVersion(generatorApi)
        return maxAvailableFrameworkVersion != null && maxAvailableFrameworkVersion != ktorVersion(module)
    }

    private fun notifyMigrationUnavailable(@NlsSafe message: String) {
        Notification(KTOR_MIGRATION_NOTIFICATION_GROUP_ID, message, NotificationType.ERROR)
            .setIcon(KtorStarterIcons.Ktor)
            .notify(project)
    }

    /**
     * Entry point that works out the target itself rather than taking it from a notification.
     */
    internal fun tryPerformMigration(
        project: Project,
        generatorApi: KtorGeneratorWebAPI,
        dependencyService: BuildDependencyService = BuildDependencyService.forProject(project)
    ) {
        // Fetching the version list runs on a pooled thread, and the caller blocks for at most
        // five seconds waiting for it.
        val appFuture = ApplicationManager.getApplication().executeOnPooledThread<KtorVersionModel?> {
            maxAvailableKtorVersion(generatorApi)
        }

        val maxAvailableVersion = try {
            appFuture.get(5, TimeUnit.SECONDS)
        } catch (e: TimeoutException) {
            null
        } catch (e: ExecutionException) {
            null
        }

        // A null result means no version could be read from the generator in time, reported as a
        // network problem.
        if (maxAvailableVersion == null) {
            notifyMigrationUnavailable(KtorStarterBundle.message("ktor.migration.unavailable.network"))
            return
        }

        // Picks only the first module, in allModules order, that uses Ktor, is not multiplatform
        // and differs from the target; that module's migration then decides whether the whole
        // project is covered.
        val moduleWithOldKtor = project.allModules().firstOrNull { module ->
            module.hasKtorLibrary() && ktorVersion(module) != maxAvailableVersion && !module.isMppModule()
        }

        if (moduleWithOldKtor == null) {
            notifyMigrationUnavailable(KtorStarterBundle.message("ktor.migration.unavailable.latest"))
            return
        }

        tryPerformMigration(moduleWithOldKtor, maxAvailableVersion, generatorApi, dependencyService)
    }

    /**
     * Shared by the notification actions and the public overload. By default it migrates every
     * Ktor module, and the notification that started it is expired first.
     */
    private fun tryPerformMigration(
        module: Module,
        maxAvailableFrameworkVersion: KtorVersionModel,
        generatorApi: KtorGeneratorWebAPI,
        dependencyService: BuildDependencyService,
        notification: Notification? = null,
        migrateFullProject: Boolean = true
    ) {
        notification?.expire()

        val currentFrameworkVersion = ktorVersion(module)
        // Nothing is started when the module already has exactly the target version.
        if (currentFrameworkVersion == maxAvailableFrameworkVersion) return // already a latest version

        // The previous value is kept so a failed migration download can roll lastMigratedVersion
        // back to it. The target is recorded before the work starts, so a notification check made
        // meanwhile already treats it as migrated.
        val initialLastMigratedVersion = lastMigratedVersion.get()

        lastMigratedVersion.set(maxAvailableFrameworkVersion)

        val migrationTitle =
            KtorStarterBundle.message("ktor.migration.progress.title", maxAvailableFrameworkVersion)

        val project = module.project

        // The whole run happens inside withKtorSearchScopeChange and inside the statistics
        // collector's measured block, which receives the old and new versions.
        fun migrate(indicator: ProgressIndicator?) {
            withKtorSearchScopeChange(project) {
                KtorMigrationStatisticsCollector.performRefactoringsMeasured(
                    oldVersion = currentFrameworkVersion,
                    newVersion = maxAvailableFrameworkVersion
                ) {
                    performRefactoringsMeasured(
                        indicator, generatorApi, project, module, maxAvailableFrameworkVersion,
                        initialLastMigratedVersion, migrateFullProject, dependencyService
                    )
                }
            }
        }

        // Outside tests the work runs as a cancellable background task with a progress indicator.
        // In tests it runs synchronously with a null indicator, so every cancellation check
        // reports false.
        if (!ApplicationManager.getApplication().isUnitTestMode) {
            ProgressManager.getInstance().run(object : Task.Backgroundable(project, migrationTitle, true) {
                override fun run(indicator: ProgressIndicator) {
                    migrate(indicator)
                }
            })
        } else {
            migrate(null)
        }
    }

    /**
     * Returns true only after every step has finished and a project refresh has been requested. It
     * returns false on a failed download or a cancellation; when cancellation happens after the
     * dependency phase has begun, the import setting is restored first.
     */
    private fun KtorMigrationStatisticsCollector.InsideMigrationStatisticsBuilder.performRefactoringsMeasured(
        indicator: ProgressIndicator?,
        generatorApi: KtorGeneratorWebAPI,
        project: Project,
        module: Module,
        maxAvailableFrameworkVersion: KtorVersionModel,
        initialLastMigratedVersion: KtorVersionModel,
        migrateFullProject: Boolean,
        dependencyService: BuildDependencyService
    ): Boolean {
        // Progress is reset before the step size is known; until indicatorFraction is recomputed
        // below, progress updates add zero.
        indicator?.let { it.fraction = 0.0 }
        indicatorFraction = 0.0

        indicator?.let { it.text = KtorStarterBundle.message("ktor.progress.text.getting.latest.migration.for.ktor.server") }

        val migration = runMigrationRetrieval {
            generatorApi.getLatestMigration()
        }

        indicator?.let { it.text = KtorStarterBundle.message("ktor.progress.text.getting.latest.migration.for.ktor.server") }

        // On failure the user gets an error notification whose retry action repeats the same
        // migration. The compare-and-set rolls back only if no other run has changed the target
        // since.
        if (migration == null) {
            Notification(
                KTOR_MIGRATION_NOTIFICATION_GROUP_ID,
                KtorStarterBundle.message("ktor.perform.migration.action.failed"),
                NotificationType.ERROR
            )
                .setIcon(KtorStarterIcons.Ktor)
                .addAction(
                    NotificationAction.create(
                        KtorStarterBundle.message("ktor.perform.migration.action.try.again")
                    ) { _, notification ->
                        tryPerformMigration(
                            module,
                            maxAvailableFrameworkVersion,
                            generatorApi,
                            dependencyService,
                            notification,
                            migrateFullProject
                        )
                    })
                .notify(project)

            lastMigratedVersion.compareAndSet(maxAvailableFrameworkVersion, initialLastMigratedVersion)
            return false
        }

        if (updateAndCheckCanceled(indicator, KtorStarterBundle.message("ktor.progress.text.detecting.all.modules.containing.ktor"))) {
            return false
        }

        // Either all modules that carry the Ktor library or just the requested one, collected
        // under a read action because module contents are read.
        val modulesWithKtor = runReadAction {
            if (migrateFullProject) {
                project.allModules().filter { it.hasKtorLibrary() }
            } else {
                listOf(module)
            }
        }

        // One progress step per expected update. Example: 2 modules and 3 replacement templates
        // give 1 / (2 × (4 + 3)) = 1/14 per call.
        indicatorFraction = 1.0 / (modulesWithKtor.size * (4.0 + migration.structuralReplacements.size))

        // empty command with global undo
        runUndoableAction(project) {}

        // Automatic import addition is switched off while the code is rewritten and restored on
        // cancellation or once the project import finishes.
        val autoImportsSetting = KtorSettings.getInstance(project).autoAddImports
        KtorSettings.getInstance(project).autoAddImports = false

        // First pass, module by module: update the build dependencies, then apply the structural
        // replacements. A cancellation before either step restores the setting and ends the run.
        modulesWithKtor.forEach { currentModule ->
            if (updateAndCheckCanceled(indicator, KtorStarterBundle.message("ktor.progress.text.updating.ktor.dependencies.in.module", currentModule.name))) {
                restoreSettings(project, autoImportsSetting)
                return false
            }

            // Dependency edits run in an undo-transparent write action, so they join the
            // surrounding undo step instead of forming their own.
            executeUndoTransparentAction {
                currentModule.updateDependencies(migration, maxAvailableFrameworkVersion, dependencyService)
            }


            if (updateAndCheckCanceled(indicator, KtorStarterBundle.message("ktor.progress.text.performing.migration.refactorings.in", currentModule.name))) {
                restoreSettings(project, autoImportsSetting)
                return false
            }

            currentModule.updateDeclarationsAndMembers(migration, indicator)
        }

        // Second pass, run only after every module has new dependencies and rewritten code. A
        // cancellation here restores the setting and skips only the current module, not the
        // remaining ones.
        modulesWithKtor.forEach { currentModule ->
            if (updateAndCheckCanceled(indicator, KtorStarterBundle.message("ktor.progress.text.updating.imports.in.module", currentModule.name))) {
                restoreSettings(project, autoImportsSetting)
                return@forEach
            }

            currentModule.updateImports(migration, indicator)
        }

        if (updateAndCheckCanceled(
                indicator,
                KtorStarterBundle.message("ktor.progress.text.importing.project")
            )
        ) {
            restoreSettings(project, autoImportsSetting)
            return false
        }

        // Restoring the import setting waits for the import that the refresh below triggers. The
        // callback is tied to the project's disposable, so it is dropped when the project closes.
        onProjectImportFinished(project, KtorDisposableService.projectDisposable(project)) {
            restoreSettings(
                project,
                autoImportsSetting
            )
        }

        // Asks the build system to re-import the project, which picks up the changed dependencies
        // and repositories.
        ProjectRefreshAction.refreshProject(project)

        return true
    }

    /**
     * Wraps the block in a named write command with global undo, so the step is recorded across
     * all files.
     */
    private fun runUndoableAction(project: Project, block: () -> Unit) {
        WriteCommandAction.writeCommandAction(project)
            .withName(KtorStarterBundle.message("ktor.migration.progress.title.latest"))
            .withGlobalUndo()
            .run<Throwable> {
                block()
            }
    }

    /**
     * Outside tests the edit is posted to the event dispatch thread and the caller waits for it,
     * because the migration runs on a background thread. In tests it runs in place.
     */
    private fun executeUndoTransparentAction(block: () -> Unit) {
        if (!ApplicationManager.getApplication().isUnitTestMode) {
            ApplicationManager.getApplication().invokeAndWait {
                runUndoTransparentWriteAction {
                    block()
                }
            }
        } else {
            runUndoTransparentWriteAction {
                block()
            }
        }
    }

    /**
     * Applies each replacement template in turn across the module, showing its short description
     * as the second progress line. A cancellation stops only this module's remaining templates.
     */
    private fun Module.updateDeclarationsAndMembers(
        migration: KtorMigrationUtil,
        indicator: ProgressIndicator?,
    ) {
        migration.structuralReplacements.forEach { template ->
            if (updateAndCheckCanceled(indicator, text2 = KtorStarterBundle.message("ktor.progress.text.performing.replace", template.shortDescription))) {
                return
            }

            executeUndoTransparentAction {
                structuralReplace(template.template, this)
            }
        }
    }

    private fun Module.updateDependencies(
        migration: KtorMigrationUtil,
        maxAvailableFrameworkVersion: KtorVersionModel,
        dependencyService: BuildDependencyService
    ) {
        // The target version as a string becomes the version of every new or changed coordinate.
        val newKtorVersion = maxAvailableFrameworkVersion.toString()

        val depsToChange = mutableListOf<Pair<UnifiedDependency, UnifiedDependency?>>()

        val descriptor = toDescriptor()

        // A dependency is required only when both tests pass for its mapped class: the class
        // resolves through the module's dependencies, and its simple name appears in the code of
        // the module's Kotlin scope. Without a module descriptor no dependency is required.
        val requiredNewDeps = when {
            descriptor != null -> migration.dependencyForClass.filterKeys { classFqName ->
                val id = ClassId.fromString(classFqName.replace(".", "/"))

                val classInDeps = descriptor.findClassAcrossModuleDependencies(id) != null

                val classSimpleName = classFqName.split(".").last()
                val classNamePresent = CacheManager.getInstance(project)
                    .getFilesWithWord(classSimpleName, UsageSearchContext.IN_CODE, getKotlinRestrictedScope(GlobalSearchScope.moduleScope(this)), true)
                    .isNotEmpty()

                classInDeps && classNamePresent
            }.values
            else -> emptyList()
        }

        // Every declared dependency whose group and artifact match a dependencyMap key ("group:artifact") is
        // queued in depsToChange with its replacement coordinates. Dependencies with no match are
        // left alone.
        dependencyService.declaredDependencies(this)
            .asSequence()
            .map { it.unifiedDependency }
            .map { dep ->
                val (_, newCoords) = migration.dependencyMap.entries
                    .firstOrNull { it.key == depToString(dep.coordinates) }
                    ?: return@map dep

                dep.also {
                    addDepToChange(newKtorVersion, depsToChange, it, newCoords)
                }
            }
            .toList()

        // Required dependencies whose coordinates cannot be built are skipped; the rest are added
        // in the test or main scope, matching the module kind.
        requiredNewDeps
            .asSequence()
            .mapNotNull { stringToDep(it, newKtorVersion) }
            .forEach {
                val scope = if (isTestModule) {
                    "testImplementation"
                } else {
                    "implementation"
                }
                val newDep = UnifiedDependency(it, scope)
                dependencyService.addDependency(this, newDep)
            }

        // Queued changes are applied as a removal followed by an addition. When the new
        // coordinates failed to parse, the old dependency is only removed.
        depsToChange.forEach { (from, to) ->
            dependencyService.removeDependency(this, from)
            to?.let {
                dependencyService.addDependency(this, it)
            }
        }

        // A version string containing the EAP suffix also needs the EAP Maven repository.
        if (KTOR_EAP_DEP_SUFFIX in newKtorVersion) {
            dependencyService.addRepository(this, UnifiedDependencyRepository("ktor-eap", "ktor-eap", KTOR_EAP_MAVEN_REPO))
        }
    }

    /**
     * Adds the imports that moved declarations need, then rewrites each old import prefix to its
     * new one. Every pass waits for smart mode, since indexes are used.
     */
    private fun Module.updateImports(
        migration: KtorMigrationUtil,
        indicator: ProgressIndicator?,
    ) {
        // Keys are fully qualified names, but the search uses only their simple names. Example:
        // a.b.C is searched as C.
        val declarationsToImport = migration.importForDeclaration.keys
            .map { it.substringAfterLast(".") }
            .toHashSet()

        project.runWhenSmart {
            withKtorSearchScopeChange(project) {
                project.mappedDeclarations(declarationsToImport).forEach { (declaration, declarationFromFile) ->
                    val optimizer = declaration.containingKtFile.platform.findOptimizerExtension()!!

                    val fqName = declaration.fqName?.asString() ?: return@runWhenSmart

                    if (updateAndCheckCanceled(indicator, text2 = KtorStarterBundle.message("ktor.progress.text.adding.new.imports.for", fqName))) {
                        return@runWhenSmart
                    }

                    // The lookup uses the declaration's full name, so a same-named declaration
                    // from another package finds no entry and gets no import.
                    val importNeeded = migration.importForDeclaration[fqName]
                    if (importNeeded != null && declarationFromFile.containingFile is KtFile) {
                        executeUndoTransparentAction {
                            optimizer.addImport(declarationFromFile.containingKtFile, importNeeded)
                        }
                    }
                }
            }
        }

        // Each old prefix runs as its own smart-mode task over the Kotlin files of this module.
        migration.importMap.forEach { (old, new) ->
            project.runWhenSmart {
                if (updateAndCheckCanceled(indicator, text2 = KtorStarterBundle.message("ktor.progress.text.replacing.imports.from", old))) {
                    return@runWhenSmart
                }

                val optimizers = mutableSetOf<KtImportOptimizer>()
                withKtorSearchScopeChange(project) {
                    FileTypeIndex.getFiles(KotlinFileType.INSTANCE, GlobalSearchScope.moduleScope(this@updateImports)).forEach { vFile ->
                        val jetFile = vFile.toPsiFile(project) as? KtFile ?: return@forEach
                        // Cheap text checks skip a file unless it contains both the old prefix and
                        // a Ktor import.
                        if (!jetFile.text.contains(old) || !jetFile.text.contains(FILE_WITH_KTOR_WORD)) return@forEach
                        val platform = jetFile.platform

                        val optimizer = platform.findOptimizerExtension() ?: return@forEach
                        optimizers.add(optimizer)

                        // The imports are rewritten and optimized in a write action, as the other
                        // migration edits.
                        executeUndoTransparentAction {
                            jetFile.importDirectives.forEach {
                                val importPath = it.importPath?.pathStr ?: return@forEach

                                // A prefix match adds the same import under the new prefix. Example:
                                // old io.ktor.application, new io.ktor.server.application and import
                                // io.ktor.application.call give io.ktor.server.application.call.
                                if (importPath.startsWith(old)) {
                                    val suffix = importPath.substring(old.length)
                                    val newFQName = new + suffix
                                    optimizer.addImport(jetFile, newFQName)
                                }

                                // An exact match also has its directive replaced outright. Since the
                                // prefix test matched as well, the new name has already been added as
                                // an import just before.
                                if (importPath == old) {
                                    val replacement = KtPsiFactory(project).createImportDirective(ImportPath.fromString(new))
                                    it.replace(replacement)
                                }
                            }

                            // The set only ever holds this file's optimizer, and it is cleared after
                            // each file, so every file is optimized once by its own platform's
                            // optimizer.
                            optimizers.forEach {
                                it.optimize(jetFile)
                            }
                        }

                        optimizers.clear()
                    }
                }
            }
        }
    }

    /**
     * Reads complete match and replace options from an XML configuration template, as supplied in
     * the migration's replacement list.
     */
    private fun structuralReplace(template: String, module: Module) {
        val configuration = ConfigurationUtil.fromXml(template)

        val matchOptions = configuration.matchOptions
        val replaceOptions = configuration.replaceOptions

        structuralReplaceImpl(matchOptions, replaceOptions, module)
    }

    private fun structuralReplace(
        searchPattern: String,
        replacePattern: String,
        module: Module
    ) {
        // Builds the options from raw search and replace patterns: case-sensitive matching,
        // reformatting by code style, and fully qualified names left unshortened.
        val searchConfiguration = SearchConfiguration()
        searchConfiguration.name = KtorStarterBundle.message("ktor.structural.replace.action.name")
        searchConfiguration.matchOptions.fileType = KotlinFileType.INSTANCE

        val matchOptions = searchConfiguration.matchOptions

        matchOptions.fillSearchCriteria(searchPattern)
        matchOptions.isCaseSensitiveMatch = true

        val replaceOptions = ReplaceConfiguration(searchConfiguration).replaceOptions
        replaceOptions.isToReformatAccordingToStyle = true
        replaceOptions.isToShortenFQN = false
        replaceOptions.replacement = replacePattern

        structuralReplaceImpl(matchOptions, replaceOptions, module)
    }

    private fun structuralReplaceImpl(
        initialMatchOptions: MatchOptions,
        replaceOptions: ReplaceOptions,
        module: Module
    ) {
        // Changes the given options object in place, forcing the Java default pattern context, the
        // Kotlin file type and a scope limited to this module, whatever the template said.
        val matchOptions = initialMatchOptions.apply {
            patternContext =
                JavaStructuralSearchProfile.DEFAULT_CONTEXT
            fileType = KotlinFileType.INSTANCE
            scope = GlobalSearchScope.moduleScope(module)
        }

        // Every match is collected first and every replacement is built from those results before
        // any is applied, so no edit takes place while the matcher is still searching.
        val sink = CollectingMatchResultSink()
        val matcher = Matcher(module.project, matchOptions)
        matcher.findMatches(sink)

        val replacer = Replacer(module.project, replaceOptions)
        val replacements = SmartList<ReplacementInfo>().apply {
            sink.matches.forEach { matchResult -> add(replacer.buildReplacement(matchResult)) }
        }

        replacements.forEach { replacementInfo ->
            replacer.replace(replacementInfo)
        }
    }

    /**
     * Writes the remembered value back to the project's Ktor settings; it is called on every
     * cancellation path and after the import finishes.
     */
    private fun restoreSettings(
        project: Project,
        autoImportsSetting: Boolean
    ) {
        val settings = KtorSettings.getInstance(project)
        settings.autoAddImports = autoImportsSetting
    }

    /**
     * Queues an old dependency with its replacement, which keeps the old scope and takes the new
     * Ktor version. When the coordinates cannot be parsed the pair holds null, so only a removal
     * follows.
     */
    private fun addDepToChange(
        newKtorVersion: String,
        depsToChange: MutableList<Pair<UnifiedDependency, UnifiedDependency?>>,
        oldDependency: UnifiedDependency,
        newCoords: String
    ) {
        val newCoordinates = stringToDep(newCoords, newKtorVersion)

        val newDep = newCoordinates?.let {
            UnifiedDependency(it, oldDependency.scope)
        }

        depsToChange.add(oldDependency to newDep)
    }
}
