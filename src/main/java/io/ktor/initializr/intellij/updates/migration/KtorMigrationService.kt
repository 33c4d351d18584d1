/*
 * Detects when a module's Ktor library is older than the newest release the migration settings
 * allow, posts a notification offering an upgrade, and runs that upgrade by rewriting build
 * dependencies, applying structural search-and-replace templates and updating imports, module by
 * module. Two atomic version references are shared across calls: one stops the same target from
 * being announced twice, and the other records the target being migrated so a failed fetch can
 * roll it back. A migration runs as a progress task, or directly with no indicator in unit-test
 * mode, and performRefactoringsMeasured drives its steps while indicatorFraction advances the bar.
 * The auto-add-imports setting is switched off for the edits and restored on cancellation or once
 * the project import finishes.
 */
package io.ktor.initializr.intellij.updates.migration

import com.intellij.buildsystem.model.unified.UnifiedDependency
import com.intellij.buildsystem.model.unified.UnifiedDependencyRepository
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.externalSystem.autoimport.ProjectRefreshAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ThrowableRunnable
import com.intellij.psi.impl.cache.CacheManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.UsageSearchContext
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
import icons.KtorStarterIcons
import io.ktor.ide.KtorDisposableService
import io.ktor.ide.getKotlinRestrictedScope
import io.ktor.ide.plugins.add.KtorPluginsService
import io.ktor.ide.plugins.add.onProjectImportFinished
import io.ktor.ide.utils.KtorVersionModel
import io.ktor.ide.initializr.KtorGeneratorWebAPI
import io.ktor.ide.initializr.json.KtorMigrationUtil
import io.ktor.initializr.intellij.KtorStarterBundle
import io.ktor.ide.settings.KtorConfigurable
import io.ktor.initializr.intellij.options.KtorSettings
import io.ktor.initializr.intellij.run.detectMaxKtorVersion
import io.ktor.initializr.intellij.run.hasKtorLibrary
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import org.jetbrains.kotlin.descriptors.findClassAcrossModuleDependencies
import org.jetbrains.kotlin.idea.KotlinFileType
import org.jetbrains.kotlin.idea.caches.project.isTestModule
import org.jetbrains.kotlin.idea.caches.project.toDescriptor
import org.jetbrains.kotlin.idea.structuralsearch.KotlinStructuralSearchProfile
import org.jetbrains.kotlin.idea.util.projectStructure.allModules
import org.jetbrains.kotlin.idea.util.runWhenSmart
import org.jetbrains.kotlin.name.ClassId

/**
 * Project-level service holding per-project migration state; obtain it through forProject.
 */
@Service
class KtorMigrationService(internal val project: Project) {

    /**
     * Baseline version, used when no Ktor version can be detected and as the reset value of both
     * references; the !! asserts that parsing this literal succeeds.
     */
    private val INITIAL_KTOR_VERSION = KtorVersionModel.parseVersion("1.0.0")!!

    /**
     * Highest target version already announced; the compare-and-set loop in
     * migrateToLatestKtorIfNeeded returns early when the target equals this value.
     */
    private val lastNotifiedVersion = AtomicReference(INITIAL_KTOR_VERSION)
    /**
     * Target of the migration most recently started; set before the work begins and restored only
     * if fetching the migration data fails.
     */
    private val lastMigratedVersion = AtomicReference(INITIAL_KTOR_VERSION)

    /**
     * Falls back to 1.0.0 when nothing is detected, so such a module compares as older than any
     * real release.
     */
    internal fun ktorVersion(module: Module): KtorVersionModel = detectMaxKtorVersion(module) ?: INITIAL_KTOR_VERSION

    companion object {
        fun forProject(project: Project): KtorMigrationService = project.getService(KtorMigrationService::class.java)

        private const val KTOR_MIGRATION_NOTIFICATION_GROUP_ID = "ktor"

        private const val FILE_WITH_KTOR_WORD = "import io.ktor."

        private const val FEATURE_OBJECT = "Feature"
    }

    fun migrateToLatestKtorIfNeeded(
        module: Module,
        generatorApi: KtorGeneratorWebAPI
    ) {
        // A migration level of NONE, also set by the notification's "don't show again" action,
        // turns the check off entirely.
        val migrationLevel = KtorSettings.getInstance(module.project).migrationLevel
        if (migrationLevel == KtorSettings.MigrationLevel.NONE) return

        // Multiplatform modules are never offered a migration.
        if (module.isMppModule) return

        val currentKtorVersion = ktorVersion(module)
        // If the user moved to an older Ktor than the last migrated one, both references are
        // lowered so a new notification can appear. Example: lastMigrated 2.0.0, current 1.6.0:
        // lastNotified resets to 1.0.0, lastMigrated becomes 1.6.0, the next pass sees 1.6.0 <
        // 1.6.0 as false and breaks. A failed compareAndSet simply loops and re-reads.
        while (true) {
            val lastMigratedVersionValue = lastMigratedVersion.get()
            if (currentKtorVersion < lastMigratedVersionValue) {
                lastNotifiedVersion.set(INITIAL_KTOR_VERSION)
                lastMigratedVersion.compareAndSet(lastMigratedVersionValue, currentKtorVersion)
            } else {
                break
            }
        }

        val dependencyService = BuildDependencyService.forProject(module.project)

        // Unparsable version strings are dropped; if none pass migrationLevel.accepts, the method
        // returns without notifying.
        val allKtorVersions = KtorPluginsService.getAllKtorVersions(module.project).mapNotNull { KtorVersionModel.parseVersion(it) }
        val maxAvailableFrameworkVersion = allKtorVersions.filter { migrationLevel.accepts(it) }.maxOrNull() ?: return
        // Already on the chosen target, so there is nothing to offer.
        if (ktorVersion(module) == maxAvailableFrameworkVersion) return

        // Four actions: the first expires the notification and sets the level to NONE, the second
        // opens the Ktor settings page, the third migrates every Ktor module, and the fourth
        // passes migrateFullProject = false for this module only.
        val notification =
            Notification(
                KTOR_MIGRATION_NOTIFICATION_GROUP_ID,
                KtorStarterBundle.message("ktor.should.migrate.to.new.version", maxAvailableFrameworkVersion),
                NotificationType.IDE_UPDATE
            )
                .setIcon(KtorStarterIcons.Ktor)
                .addAction(NotificationAction.create(KtorStarterBundle.message("ktor.migration.dont.show.again")) { _, notification ->
                    notification.expire(); KtorSettings.getInstance(project)
                    .migrationLevel = KtorSettings.MigrationLevel.NONE
                })
                .addAction(NotificationAction.create(KtorStarterBundle.message("ktor.open.migration.settings")) { _, notification ->
                    notification.expire(); ShowSettingsUtil.getInstance()
                    .showSettingsDialog(project, KtorConfigurable::class.java)
                })
                .addAction(NotificationAction.create(KtorStarterBundle.message("ktor.perform.migration.action")) { _, notification ->
                    tryPerformMigration(module, maxAvailableFrameworkVersion, generatorApi, dependencyService, notification)
                })
                .addAction(NotificationAction.create(KtorStarterBundle.message("ktor.perform.migration.module.action", module.name)) { _, notification ->
                    tryPerformMigration(module, maxAvailableFrameworkVersion, generatorApi, dependencyService, notification, false)
                })

        // Lets only one caller claim a given target: return if it is already recorded, otherwise
        // try to swap it in, and re-read if another thread changed the value in between.
        while (true) {
            val latestNotification = lastNotifiedVersion.get()
            if (latestNotification == maxAvailableFrameworkVersion) return

            if (lastNotifiedVersion.compareAndSet(latestNotification, maxAvailableFrameworkVersion)) break
        }

        notification.notify(project)
    }

    /**
     * Takes the titles of the generator template's Ktor version options, parses them and keeps the
     * maximum; null when the template, its options or any parsable title is missing.
     */
    private fun maxAvailableKtorVersion(generatorApi: KtorGeneratorWebAPI): KtorVersionModel? {
        return generatorApi.getSettingsTemplate()?.ktorVersion?.options?.map { it.title }
            ?.mapNotNull { KtorVersionModel.parseVersion(it) }?.maxOrNull()
    }

    internal fun newKtorVersionExists(module: Module, generatorApi: KtorGeneratorWebAPI): Boolean {
        // Reports false when the latest version cannot be determined.
        return maxAvailableKtorVersion(generatorApi)?.let { it != ktorVersion(module) } ?: false
    }

    internal fun tryPerformMigration(
        project: Project,
        generatorApi: KtorGeneratorWebAPI,
        dependencyService: BuildDependencyService = BuildDependencyService.forProject(project),
    ) {
        // The fetch runs on a pooled thread and the caller waits at most 5 seconds; Future.get
        // throws TimeoutException past that, and a null result ends the call.
        val latestKtorVersion =
            ApplicationManager.getApplication().executeOnPooledThread<KtorVersionModel?> {
                maxAvailableKtorVersion(generatorApi)
            }.get(5, TimeUnit.SECONDS) ?: return

        // Picks only the first module that has Ktor, differs from the latest version and is not
        // multiplatform; the default migrateFullProject = true still lets the migration reach
        // other modules.
        val moduleWithOldKtor = project.allModules()
            .firstOrNull {
                it.hasKtorLibrary && ktorVersion(it) != latestKtorVersion && !it.isMppModule
            } ?: return

        tryPerformMigration(moduleWithOldKtor, latestKtorVersion, generatorApi, dependencyService)
    }

    private fun tryPerformMigration(
        module: Module,
        maxAvailableFrameworkVersion: KtorVersionModel,
        generatorApi: KtorGeneratorWebAPI,
        dependencyService: BuildDependencyService,
        notification: Notification? = null,
        migrateFullProject: Boolean = true
    ) {
        // Expiring first stops the same notification's actions from being triggered again.
        notification?.expire()

        val currentFrameworkVersion = ktorVersion(module)
        if (currentFrameworkVersion == maxAvailableFrameworkVersion) return

        // The previous value is kept so a failed fetch can roll lastMigratedVersion back to it.
        val initialLastMigratedVersion = lastMigratedVersion.get()
        lastMigratedVersion.set(maxAvailableFrameworkVersion)

        val migrationTitle =
            KtorStarterBundle.message("ktor.migration.progress.title", maxAvailableFrameworkVersion)

        val project = module.project
        // The callable carries the rollback value and notification so the migration run can use
        // them once it executes.
        val migrate: (ProgressIndicator?) -> Unit = MeasuredMigration(
            project,
            maxAvailableFrameworkVersion,
            currentFrameworkVersion,
            notification,
            this,
            generatorApi,
            module,
            initialLastMigratedVersion,
            migrateFullProject,
            dependencyService
        )
        // Tests run the migration synchronously with a null indicator, so no progress or
        // cancellation is reported.
        if (!ApplicationManager.getApplication().isUnitTestMode) {
            ProgressManager.getInstance().run(
                MigrationTask(project, migrationTitle, migrate)
            )
        } else {
            migrate(null)
        }
    }

    /**
     * Amount each updateAndCheckCanceled call adds to the progress fraction; reset at the start of
     * every run and recomputed once the module count is known.
     */
    private var indicatorFraction = 0.0

    /**
     * Returns true only when the indicator reports cancellation: checkCanceled throws, and any
     * exception is mapped to true. With no indicator it always returns false. Omitting text2
     * clears the secondary line, and every call advances the fraction.
     */
    private fun updateAndCheckCanceled(
        indicator: ProgressIndicator?,
        text: String? = null,
        text2: String? = null,
    ): Boolean {
        if (indicator == null) return false

        if (text != null) indicator.text = text
        if (text2 != null) indicator.text2 = text2
        if (text2 == null) indicator.text2 = ""
        indicator.fraction += indicatorFraction
        try {
            indicator.checkCanceled()
        } catch (ignored: Exception) {
            return true
        }
        return false
    }

    internal fun KtorMigrationStatisticsCollector.InsideMigrationStatisticsBuilder.performRefactoringsMeasured(
        indicator: ProgressIndicator?,
        generatorApi: KtorGeneratorWebAPI,
        project: Project,
        module: Module,
        maxAvailableFrameworkVersion: KtorVersionModel,
        initialLastMigratedVersion: KtorVersionModel,
        migrateFullProject: Boolean,
        dependencyService: BuildDependencyService
    ): Boolean {
        // Progress is reset because indicatorFraction is shared service state that a previous run
        // may have changed.
        indicator?.fraction = 0.0
        indicatorFraction = 0.0
        indicator?.text = KtorStarterBundle.message("ktor.progress.text.getting.latest.migration.for.ktor.server")
        val migration =
            runMigrationRetrieval(FetchLatestMigration(generatorApi))
        indicator?.text = KtorStarterBundle.message("ktor.progress.text.getting.latest.migration.for.ktor.server")
        // When no migration data is available, an error notification offers a retry with the same
        // arguments, and lastMigratedVersion is rolled back only if it still holds this run's
        // target.
        if (migration == null) {
            Notification(
                KTOR_MIGRATION_NOTIFICATION_GROUP_ID,
                KtorStarterBundle.message("ktor.perform.migration.action.failed"),
                NotificationType.ERROR
            )
                .setIcon(KtorStarterIcons.Ktor)
                .addAction(NotificationAction.create(KtorStarterBundle.message("ktor.perform.migration.action.try.again")) { _, notification ->
                    tryPerformMigration(module, maxAvailableFrameworkVersion, generatorApi, dependencyService, notification, migrateFullProject)
                })
                .notify(project)
            lastMigratedVersion.compareAndSet(maxAvailableFrameworkVersion, initialLastMigratedVersion)
            return false
        }

        if (updateAndCheckCanceled(
                indicator,
                text = KtorStarterBundle.message("ktor.progress.text.detecting.all.modules.containing.ktor")
            )
        ) return false

        // The module list is computed inside a read action.
        val modules: List<Module> = ApplicationManager.getApplication().runReadAction(
            ModulesToMigrate(migrateFullProject, project, module)
        )

        // Per module there is one dependency step, one refactoring step, one import step and one
        // step per structural replacement. Example: 2 modules and 3 replacements give 1 / (2 × 7)
        // = 1/14 per update.
        indicatorFraction = 1.0 / (modules.size * (4.0 + migration.structuralReplacements.size))

        // Runs the given callback as a write command named with the migration title and registered
        // for global undo.
        runUndoableAction(project, NoOpCallback)

        // The user's value is saved so every cancellation path below can restore it with
        // restoreSettings.
        val autoImportsSetting = KtorSettings.getInstance(project).autoAddImports
        KtorSettings.getInstance(project).autoAddImports = false
        for (moduleWithKtor in modules) {
            if (updateAndCheckCanceled(
                    indicator,
                    text = KtorStarterBundle.message("ktor.progress.text.updating.ktor.dependencies.in.module", moduleWithKtor.name)
                )
            ) {
                restoreSettings(project, autoImportsSetting)
                return false
            }
            // Dependency edits run in an undo-transparent write action.
            executeUndoTransparentAction {
                updateDependencies(
                    moduleWithKtor,
                    migration,
                    maxAvailableFrameworkVersion,
                    dependencyService
                )
            }
            if (updateAndCheckCanceled(
                    indicator,
                    text = KtorStarterBundle.message("ktor.progress.text.performing.migration.refactorings.in", moduleWithKtor.name)
                )
            ) {
                restoreSettings(project, autoImportsSetting)
                return false
            }
            updateDeclarationsAndMembers(moduleWithKtor, migration, indicator)
        }

        // Imports are updated only after all modules have had their dependencies and refactorings
        // done. On cancellation the loop continues instead of returning, so each remaining module
        // re-checks, is skipped in turn, and control reaches the final check.
        for (moduleWithKtor in modules) {
            if (updateAndCheckCanceled(
                    indicator,
                    text = KtorStarterBundle.message("ktor.progress.text.updating.imports.in.module", moduleWithKtor.name)
                )
            ) {
                restoreSettings(project, autoImportsSetting)
                continue
            }
            updateImports(moduleWithKtor, migration, indicator)
        }

        if (updateAndCheckCanceled(
                indicator,
                text = KtorStarterBundle.message("ktor.progress.text.importing.project")
            )
        ) {
            restoreSettings(project, autoImportsSetting)
            return false
        }
        // Restoring auto-add-imports is deferred until the project import finishes, and the
        // refresh below then starts that import.
        onProjectImportFinished(
            project,
            KtorDisposableService.projectDisposable(project),
            RestoreAutoImportSetting(project, autoImportsSetting)
        )
        ProjectRefreshAction.refreshProject(project)
        return true
    }

    private fun runUndoableAction(project: Project, block: () -> Unit) {
        WriteCommandAction.writeCommandAction(project)
            .withName(KtorStarterBundle.message("ktor.migration.progress.title.latest"))
            .withGlobalUndo()
            .run(ThrowableRunnable<RuntimeException> { block() })
    }

    /**
     * Outside tests the block is sent to the event thread with invokeAndWait, which blocks the
     * calling progress thread until the write finishes; in tests it runs directly on the current
     * thread.
     */
    private fun executeUndoTransparentAction(block: () -> Unit) {
        if (!ApplicationManager.getApplication().isUnitTestMode) {
            ApplicationManager.getApplication().invokeAndWait {
                CommandProcessor.getInstance().runUndoTransparentAction {
                    ApplicationManager.getApplication().runWriteAction(Runnable { block() })
                }
            }
        } else {
            val resultRef = AtomicReference<Unit?>(null)
            CommandProcessor.getInstance().runUndoTransparentAction(
                WriteActionWithCallback(
                    WriteActionResultSetter(resultRef),
                    block
                )
            )
        }
    }

    private fun updateDeclarationsAndMembers(
        module: Module,
        migration: KtorMigrationUtil,
        indicator: ProgressIndicator?
    ) {
        // Each template is checked for cancellation, with its description shown on the second
        // line, and then applied in its own write action. A cancellation leaves the remaining
        // templates unapplied.
        for (template in migration.structuralReplacements) {
            if (updateAndCheckCanceled(
                    indicator,
                    text2 = KtorStarterBundle.message("ktor.progress.text.performing.replace", template.shortDescription)
                )
            ) return

            executeUndoTransparentAction {
                structuralReplace(template.template, module)
            }
        }
    }

    private fun updateDependencies(
        module: Module,
        migration: KtorMigrationUtil,
        maxAvailableFrameworkVersion: KtorVersionModel,
        dependencyService: BuildDependencyService
    ) {
        val newKtorVersion = maxAvailableFrameworkVersion.toString()
        /**
         * Dependencies are added when the corresponding module/class is present in the current code
         */
        val requiredNewDeps = module.toDescriptor()?.let {  moduleDescriptor ->
            migration.dependencyForClass.filterKeys { classFqName ->
                val id = ClassId.fromString(classFqName.replace(".", "/"))
                val classNameIsPresentInDepsOfModule = moduleDescriptor.findClassAcrossModuleDependencies(id) != null
                val classSimpleName = classFqName.split(".").last()
                val classNameIsPresentInModuleCode = CacheManager.getInstance(module.project).getFilesWithWord(
                    classSimpleName,
                    UsageSearchContext.IN_CODE,
                    getKotlinRestrictedScope(GlobalSearchScope.moduleScope(module)),
                    true
                ).isNotEmpty()
                classNameIsPresentInDepsOfModule && classNameIsPresentInModuleCode
            }.values
        }.orEmpty()

        // Pairs of (old, replacement) dependency; a null replacement means the old one is only
        // removed. The mapping step fills this list as a side effect.
        val depsToChange = arrayListOf<Pair<UnifiedDependency, UnifiedDependency?>>()
        // toList() forces evaluation of the lazy sequence
        dependencyService.declaredDependencies(module)
            .asSequence()
            .map(ToUnifiedDependency)
            .map(QueueDependencyChange(migration, newKtorVersion, depsToChange))
            .toList()

        // Keys that yield no new coordinates are dropped, and the scope follows whether the module
        // is a test module.
        for (coordinates in requiredNewDeps.asSequence().mapNotNull(ToNewCoordinates(newKtorVersion))) {
            val scope = if (module.isTestModule) "testImplementation" else "implementation"
            val newDep = UnifiedDependency(coordinates, scope)
            dependencyService.addDependency(module, newDep)
        }
        // All declared dependencies were already read by toList, so these removals and additions
        // do not run during that iteration.
        for ((from, to) in depsToChange) {
            dependencyService.removeDependency(module, from)
            if (to != null) {
                dependencyService.addDependency(module, to)
            }
        }
        // A version containing the EAP suffix also gets the EAP Maven repository added.
        if (newKtorVersion.contains(KTOR_EAP_DEP_SUFFIX)) {
            dependencyService.addRepository(module, UnifiedDependencyRepository("ktor-eap", "ktor-eap", KTOR_EAP_MAVEN_REPO))
        }
    }

    private fun updateImports(
        module: Module,
        migration: KtorMigrationUtil,
        indicator: ProgressIndicator?
    ) {
        // Only the simple names (the text after the last dot) are kept, and the set removes
        // duplicates.
        val declarationsToImport = migration.importForDeclaration.map { it.key.substringAfterLast(".") }.toHashSet()
        // runWhenSmart defers the work until indexing is ready, so these tasks may run after this
        // method has returned.
        module.project.runWhenSmart(
            AddDeclarationImports(module, indicator, this, declarationsToImport, migration)
        )

        // One deferred task per old-to-new import mapping.
        for ((from, to) in migration.importMap) {
            module.project.runWhenSmart(
                ReplaceImport(indicator, this, from, to, module)
            )
        }
    }

    private fun structuralReplace(template: String, module: Module) {
        // The template is XML holding both match options and replace options.
        val configuration = ConfigurationUtil.fromXml(template)
        structuralReplaceImpl(configuration.matchOptions, configuration.replaceOptions, module)
    }

    /**
     * Builds the configuration from plain pattern strings: Kotlin file type and case-sensitive
     * matching, with results reformatted to the code style and fully qualified names left
     * unshortened.
     */
    internal fun structuralReplace(searchPattern: String, replacePattern: String, module: Module) {
        val configuration = SearchConfiguration().apply {
            this.name = KtorStarterBundle.message("ktor.structural.replace.action.name")
            matchOptions.fileType = KotlinFileType.INSTANCE
        }
        configuration.matchOptions.apply {
            fillSearchCriteria(searchPattern)
            isCaseSensitiveMatch = true
        }
        val replaceOptions = ReplaceConfiguration(configuration).replaceOptions.apply {
            isToReformatAccordingToStyle = true
            isToShortenFQN = false
            replacement = replacePattern
        }
        structuralReplaceImpl(configuration.matchOptions, replaceOptions, module)
    }

    private fun structuralReplaceImpl(
        initialMatchOptions: MatchOptions,
        replaceOptions: ReplaceOptions,
        module: Module
    ) {
        // apply mutates the options passed in, limiting the search to this module's Kotlin code.
        val matchOptions = initialMatchOptions.apply {
            patternContext = KotlinStructuralSearchProfile.DEFAULT_CONTEXT
            fileType = KotlinFileType.INSTANCE
            scope = GlobalSearchScope.moduleScope(module)
        }
        val matcher = Matcher(module.project, matchOptions)
        val sink = CollectingMatchResultSink()
        // All matches are collected first, and every replacement is built before any is applied,
        // so each one is built from unmodified code.
        matcher.findMatches(sink)

        val replacer = Replacer(module.project, replaceOptions)
        val info = SmartList<ReplacementInfo>()
        sink.matches.forEach { info.add(replacer.buildReplacement(it)) }

        info.forEach { replacer.replace(it) }
    }

    private fun restoreSettings(project: Project, autoImportsSetting: Boolean) {
        KtorSettings.getInstance(project).autoAddImports = autoImportsSetting
    }

}
