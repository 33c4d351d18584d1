/*
 * Detects when a module's Ktor version lags behind the newest one available, offers a one-time IDE
 * notification, and on request runs a cancellable background migration. The migration fetches a
 * description from the generator API, then for every module with Ktor bumps io.ktor dependencies
 * and adds needed artifacts. It next applies the structural search-and-replace templates and the
 * import rewrites, and finally re-imports the project. Two atomic version fields shared by all
 * callers stop the same notification from repeating and remember which version a migration was
 * started for, so a failed fetch can roll that back. All edits run on the UI thread inside
 * undo-transparent write actions, called from the background task.
 */
package io.ktor.initializr.intellij.updates.migration

import com.intellij.buildsystem.model.unified.UnifiedCoordinates
import com.intellij.buildsystem.model.unified.UnifiedDependency
import com.intellij.buildsystem.model.unified.UnifiedDependencyRepository
import com.intellij.externalSystem.DependencyModifierService
import com.intellij.model.search.SearchContext
import com.intellij.model.search.SearchService
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.externalSystem.autoimport.ProjectRefreshAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.structuralsearch.Matcher
import com.intellij.structuralsearch.plugin.replace.ReplaceOptions
import com.intellij.structuralsearch.plugin.replace.impl.Replacer
import com.intellij.structuralsearch.plugin.replace.ui.ReplaceConfiguration
import com.intellij.structuralsearch.plugin.ui.ConfigurationUtil
import com.intellij.structuralsearch.plugin.ui.SearchConfiguration
import com.intellij.structuralsearch.plugin.util.CollectingMatchResultSink
import com.intellij.util.SmartList
import com.intellij.structuralsearch.MatchOptions

import icons.KtorStarterIcons

import io.ktor.ide.model.detectKtorVersion
import io.ktor.ide.plugins.add.KtorPluginsService
import io.ktor.ide.utils.KtorVersionModel
import io.ktor.ide.initializr.KtorGeneratorWebAPI
import io.ktor.ide.initializr.json.KtorMigrationUtil
import io.ktor.initializr.intellij.KtorStarterBundle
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
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UastUtils
import org.jetbrains.uast.getUastParentOfType

object KtorMigrationActionHelper {

    /**
     * Baseline used whenever no version can be detected or parsed, and the reset value for the
     * notification state; the literal always parses, so the non-null assertion holds.
     */
    private val INITIAL_KTOR_VERSION = KtorVersionModel.parseVersion("1.0.0")!!

    /**
     * Held on the singleton object, so these values are shared across every module and project
     * that calls in; atomic references let concurrent callers update them without locks.
     */
    private val lastNotifiedVersion = AtomicReference(INITIAL_KTOR_VERSION)
    private val lastMigratedVersion = AtomicReference(INITIAL_KTOR_VERSION)

    /**
     * Falls back to the baseline both when no Ktor version is detected and when the detected
     * string does not parse.
     */
    internal fun ktorVersion(module: Module): KtorVersionModel =
        detectKtorVersion(module)?.let { KtorVersionModel.parseVersion(it) } ?: INITIAL_KTOR_VERSION

    @Suppress("UnstableApiUsage")
    fun migrateToLatestKtorIfNeeded(module: Module, generatorApi: KtorGeneratorWebAPI) {
        val project = module.project
        val currentKtorVersion = ktorVersion(module)

        // A downgrade since the last migration resets the migration and notification state
        while (true) {
            val lastMigratedVersionValue = lastMigratedVersion.get()
            if (currentKtorVersion < lastMigratedVersionValue) {
                lastNotifiedVersion.set(INITIAL_KTOR_VERSION)
                // If another caller changed the stored value in between, compareAndSet fails and
                // the loop re-reads it. Example: stored 2.0.0, current 1.6.0 resets the notified
                // version to 1.0.0 and stores 1.6.0, and the next pass breaks because 1.6.0 is not
                // below 1.6.0.
                lastMigratedVersion.compareAndSet(lastMigratedVersionValue, currentKtorVersion)
            } else {
                break
            }
        }

        // Highest parseable version known to KtorPluginsService; when no entry parses, the method
        // returns without notifying.
        val maxAvailableFrameworkVersion = KtorPluginsService.getAllKtorVersions(project).asSequence()
            .mapNotNull { KtorVersionModel.parseVersion(it) }
            .maxOrNull()
            ?.toString()
            ?.let { KtorVersionModel.parseVersion(it) } ?: return

        // A notification for this version was already shown, so nothing is repeated.
        if (lastNotifiedVersion.get() == maxAvailableFrameworkVersion) return
        if (ktorVersion(module) == maxAvailableFrameworkVersion) return

        val notification = Notification(
            KTOR_MIGRATION_NOTIFICATION_GROUP_ID,
            KtorStarterBundle.message("ktor.should.migrate.to.new.version", maxAvailableFrameworkVersion),
            NotificationType.IDE_UPDATE
        ).setIcon(KtorStarterIcons.Ktor)
            .addAction(
                NotificationAction.create(
                    KtorStarterBundle.message("ktor.perform.migration.action")
                ) { _, notification ->
                    tryPerformMigration(module, maxAvailableFrameworkVersion, generatorApi, notification)
                }
            )

        // Rechecked just before notifying, in one atomic step that stores the value first, so the
        // notification fires at most once per newest version, in the module's project.
        if (lastNotifiedVersion.getAndSet(maxAvailableFrameworkVersion) != maxAvailableFrameworkVersion) {
            notification.notify(project)
        }
    }

    /**
     * Yields null when the settings template, its version options or every parse result is missing;
     * the versions are compared as versions, not as text.
     */
    private fun maxAvailableKtorVersion(generatorApi: KtorGeneratorWebAPI): KtorVersionModel? = generatorApi
        .getSettingsTemplate()
        ?.ktorVersion
        ?.options
        ?.map { it.title }
        ?.mapNotNull { KtorVersionModel.parseVersion(it) }
        ?.maxOrNull()

    /**
     * Returns true if the latest Ktor version offered by the generator differs from the Ktor version used in [module].
     */
    internal fun newKtorVersionExists(module: Module, generatorApi: KtorGeneratorWebAPI): Boolean {
        val ktorAvailableVersion = maxAvailableKtorVersion(generatorApi) ?: return false
        return ktorAvailableVersion != ktorVersion(module)
    }

    internal fun tryPerformMigration(project: Project, generatorApi: KtorGeneratorWebAPI) {
        // The lookup runs on a pooled thread and waits at most five seconds; a timeout is raised
        // by Future.get as an exception, not returned as null.
        val maxAvailableFrameworkVersion = ApplicationManager.getApplication().executeOnPooledThread<KtorVersionModel?> {
            maxAvailableKtorVersion(generatorApi)
        }.get(5, TimeUnit.SECONDS)
            ?: return

        // Only the first outdated Ktor module is passed on, yet performRefactorings still
        // processes every module that has Ktor.
        val moduleWithOldKtor = project.allModules().firstOrNull { module ->
            module.hasKtorLibrary() && ktorVersion(module) != maxAvailableFrameworkVersion
        } ?: return

        tryPerformMigration(moduleWithOldKtor, maxAvailableFrameworkVersion, generatorApi)
    }

    internal fun tryPerformMigration(
        module: Module,
        maxAvailableFrameworkVersion: KtorVersionModel,
        generatorApi: KtorGeneratorWebAPI,
        notification: Notification? = null
    ) {
        // Expiring the notification first stops its action from being clicked again while this
        // migration runs.
        notification?.expire()
        if (ktorVersion(module) == maxAvailableFrameworkVersion) {
            return
        }

        // Kept so the failure path in performRefactorings can restore the previous value if the
        // migration description cannot be fetched.
        val initialLastMigratedVersion = lastMigratedVersion.get()

        // Recorded before the task starts, so a downgrade check in migrateToLatestKtorIfNeeded
        // already compares against the target version.
        lastMigratedVersion.set(maxAvailableFrameworkVersion)

        val migrationTitle = KtorStarterBundle.message(
            "ktor.migration.progress.title",
            maxAvailableFrameworkVersion
        )

        val project = module.project

        // The task is cancellable; cancellation is observed through updateAndCheckCanceled and the
        // indicator checks in updateImports.
        ProgressManager.getInstance().run(
            object : Task.Backgroundable(project, migrationTitle, true) {
                override fun run(indicator: ProgressIndicator) {
                    performRefactorings(
                        indicator,
                        generatorApi,
                        project,
                        module,
                        maxAvailableFrameworkVersion,
                        initialLastMigratedVersion
                    )
                }
            }
        )
    }

    /**
     * Progress step size shared by every updateAndCheckCanceled call during one migration;
     * performRefactorings resets it and then sets it from the module and template counts.
     */
    private var indicatorFraction = 0.0

    /**
     * Sets the main text only when given, and clears the secondary text when none is given. Every
     * call advances the fraction by one step. The cancellation exception thrown by checkCanceled
     * is turned into a true result, so callers stop by returning instead of letting it propagate.
     */
    private fun updateAndCheckCanceled(indicator: ProgressIndicator, text: String? = null, text2: String? = null): Boolean {
        text?.let { indicator.text = it }
        text2?.let { indicator.text2 = it } ?: indicator.setText2("")

        indicator.fraction = indicator.fraction + indicatorFraction

        return try {
            indicator.checkCanceled()
            false
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Order matters: fetch the migration (up to twenty seconds), then for each Ktor module update
     * dependencies and run structural replacements, then rewrite imports in all modules, and only
     * then refresh the project. When the fetch yields null, an error notification with a retry
     * action is shown. The last migrated version is then restored, but only if no other migration
     * has replaced it meanwhile.
     */
    private fun performRefactorings(
        indicator: ProgressIndicator,
        generatorApi: KtorGeneratorWebAPI,
        project: Project,
        module: Module,
        maxAvailableFrameworkVersion: KtorVersionModel,
        initialLastMigratedVersion: KtorVersionModel
    ) {
        indicator.fraction = 0.0

        indicatorFraction = 0.0

        indicator.text = KtorStarterBundle.message("ktor.progress.text.getting.latest.migration.for.ktor.server")

        val migration = ApplicationManager.getApplication().executeOnPooledThread<KtorMigrationUtil?> {
            generatorApi.getLatestMigration()
        }.get(20, TimeUnit.SECONDS)

        indicator.text = KtorStarterBundle.message("ktor.progress.text.getting.latest.migration.for.ktor.server")

        if (migration == null) {
            Notification(
                KTOR_MIGRATION_NOTIFICATION_GROUP_ID,
                KtorStarterBundle.message("ktor.perform.migration.action.failed"),
                NotificationType.ERROR
            ).setIcon(KtorStarterIcons.Ktor)
                .addAction(
                    NotificationAction.create(
                        KtorStarterBundle.message("ktor.perform.migration.action.try.again")
                    ) { _, notification ->
                        tryPerformMigration(module, maxAvailableFrameworkVersion, generatorApi, notification)
                    }
                )
                .notify(project)

            lastMigratedVersion.compareAndSet(maxAvailableFrameworkVersion, initialLastMigratedVersion)

            return
        }

        if (updateAndCheckCanceled(indicator, KtorStarterBundle.message("ktor.progress.text.detecting.all.modules.containing.ktor"))) return

        // The module list is read inside a read action because this runs on a background thread.
        val modulesWithKtor = runReadAction {
            project.allModules().filter { it.hasKtorLibrary() }
        }

        // Example: two Ktor modules and three replacement templates give 1 / (2 * (4 + 3)) = 1/14,
        // about 0.071 added to the fraction per progress call.
        indicatorFraction = 1.0 / (modulesWithKtor.size * (4 + migration.structuralReplacements.size).toDouble())

        runUndoableAction(project) {}

        modulesWithKtor.forEach { moduleWithKtor ->
            if (updateAndCheckCanceled(
                    indicator,
                    KtorStarterBundle.message("ktor.progress.text.updating.ktor.dependencies.in.module", moduleWithKtor.name)
                )
            ) return

            // Dependency edits must finish on the UI thread before the structural replacements for
            // the same module start; invokeAndWait blocks this background thread until they do.
            executeUndoTransparentAction {
                updateDependencies(moduleWithKtor, migration)
            }

            if (updateAndCheckCanceled(
                    indicator,
                    KtorStarterBundle.message("ktor.progress.text.performing.migration.refactorings.in", moduleWithKtor.name)
                )
            ) return

            updateDeclarationsAndMembers(moduleWithKtor, migration, indicator)
        }

        // Import rewrites start only after every module's dependencies and refactorings are done.
        // A cancellation seen here skips just the current module through return@forEach rather
        // than ending the whole run.
        modulesWithKtor.forEach { moduleWithKtor ->
            if (updateAndCheckCanceled(
                    indicator,
                    KtorStarterBundle.message("ktor.progress.text.updating.imports.in.module", moduleWithKtor.name)
                )
            ) return@forEach

            moduleWithKtor.updateImports(migration, indicator)
        }

        if (updateAndCheckCanceled(
                indicator,
                KtorStarterBundle.message(
                    "ktor.progress.text.importing.project"
                )
            )
        ) return

        // Re-imports the build so the changed dependency declarations take effect.
        ProjectRefreshAction.refreshProject(project)
    }

    private fun runUndoableAction(project: Project, block: () -> Unit) {
        // A named write command with global undo, so it can be undone from any editor rather than
        // only from a single file.
        WriteCommandAction.writeCommandAction(project)
            .withName(KtorStarterBundle.message("ktor.migration.progress.title.latest"))
            .withGlobalUndo()
            .run<Throwable> {
                block()
            }
    }

    /**
     * Wraps an edit so it runs on the UI thread in a write action without creating its own undo
     * step; the caller blocks until it completes.
     */
    private fun executeUndoTransparentAction(block: () -> Unit) {
        ApplicationManager.getApplication().invokeAndWait {
            CommandProcessor.getInstance().runUndoTransparentAction {
                ApplicationManager.getApplication().runWriteAction(Runnable(block))
            }
        }
    }

    private fun updateDeclarationsAndMembers(
        module: Module,
        migration: KtorMigrationUtil,
        indicator: ProgressIndicator
    ) {
        // Each template gets its own cancellation check and progress step, and its short
        // description appears as the secondary progress text.
        migration.structuralReplacements.forEach { template ->
            if (updateAndCheckCanceled(
                    indicator,
                    text2 = KtorStarterBundle.message(
                        "ktor.progress.text.performing.replace",
                        template.shortDescription
                    )
                )
            ) {
                return
            }

            executeUndoTransparentAction { structuralReplace(template.template, module) }
        }
    }

    private fun stringValue(element: PsiElement): String =
        getUastParentOfType<UExpression>(element, UExpression::class.java, false)?.let { stringValue ->
            UastUtils.evaluateString(stringValue)
        } ?: "*"

    /**
     * Adds the artifacts that the migration maps to classes actually used by the module, moves
     * existing io.ktor dependencies to the migration's version, and registers the EAP repository
     * when that version is an EAP build. A module without a descriptor adds no new artifacts but
     * still gets its versions updated.
     */
    private fun updateDependencies(module: Module, migration: KtorMigrationUtil) {
        // Only dependencies whose class is resolvable and referenced by name in the module are required
        val requiredNewDeps = module.toDescriptor()?.let { moduleDescriptor ->
            migration.dependencyForClass.filterKeys { classFqName ->
                val classInDeps = moduleDescriptor.findClassAcrossModuleDependencies(
                    ClassId.fromString(classFqName.replace(".", "/"))
                ) != null
                // The simple name, Foo in the example, is searched as a word in code within the
                // module's own scope; an artifact is required only when the class resolves and the
                // name also occurs.
                val classSimpleName = classFqName.split(".").last()
                val classNamePresent = SearchService.getInstance()
                    .searchWord(module.project, classSimpleName)
                    .inContexts(SearchContext.IN_CODE)
                    .inScope(module.moduleScope)
                    .buildOccurrenceQuery()
                    .findAll()
                    .isNotEmpty()
                classInDeps && classNamePresent
            }.values
        } ?: emptyList()

        val dependencyService = DependencyModifierService.getInstance(module.project)
        val depsToChange = ArrayList<Pair<UnifiedDependency, UnifiedDependency?>>()

        // The map step is used for its side effect of filling depsToChange; toList forces the lazy
        // sequence to run, and without it no dependency would ever be collected.
        dependencyService.declaredDependencies(module)
            .asSequence()
            .map { it.unifiedDependency }
            .map { dependency ->
                val coordinates = dependency.coordinates
                // Only the io.ktor group is touched, and dependencies already on the migration
                // version are left alone.
                if (coordinates.groupId == "io.ktor" && coordinates.version != migration.ktorVersion) {
                    val updatedDependency = UnifiedDependency(
                        UnifiedCoordinates(coordinates.groupId, coordinates.artifactId, migration.ktorVersion),
                        dependency.scope
                    )
                    depsToChange.add(dependency to updatedDependency)
                }
                dependency
            }
            .toList()
        requiredNewDeps
            .asSequence()
            .mapNotNull { artifact ->
                val parts = artifact.split(":")
                // Example: io.ktor:ktor-server-core gives group io.ktor and artifact
                // ktor-server-core at the migration version; an entry without a colon is dropped.
                if (parts.size < 2) null else UnifiedCoordinates(parts[0], parts[1], migration.ktorVersion)
            }
            .forEach { coordinates ->
                val scope = if (module.isTestModule) {
                    "testImplementation"
                } else {
                    "implementation"
                }
                val newDep = UnifiedDependency(coordinates, scope)
                dependencyService.addDependency(module, newDep)
            }

        // Each outdated dependency is removed and re-added with the new version, keeping its
        // original scope.
        depsToChange.forEach { (from, to) ->
            dependencyService.removeDependency(module, from)
            to?.let { dependencyService.addDependency(module, it) }
        }

        // Checked as a substring of the version string, so any version carrying the EAP suffix
        // adds the repository.
        if (migration.ktorVersion.contains(KTOR_EAP_DEP_SUFFIX)) {
            dependencyService.addRepository(
                module,
                UnifiedDependencyRepository("ktor-eap", "ktor-eap", KTOR_EAP_MAVEN_REPO)
            )
        }
    }

    /**
     * Each import rewrite is postponed until indexing has finished, so it may run after this
     * method returns. The cancellation state is therefore read when the rewrite actually runs.
     */
    private fun Module.updateImports(migration: KtorMigrationUtil, indicator: ProgressIndicator) {
        migration.importMap.forEach { (from, to) ->
            project.runWhenSmart {
                if (indicator.isCanceled) return@runWhenSmart
                executeUndoTransparentAction {
                    structuralReplace("import $from", "import $to", this@updateImports)
                }
            }
        }
    }

    /**
     * The template string is an XML structural replace configuration that supplies both the search
     * and the replace options.
     */
    private fun structuralReplace(template: String, module: Module) {
        val configuration = ConfigurationUtil.fromXml(template)
        val searchOptions = configuration.matchOptions
        val replaceOptions = configuration.replaceOptions

        structuralReplaceImpl(searchOptions, replaceOptions, module)
    }

    /**
     * Builds a case-sensitive Kotlin search for the given pattern. The replacement is reformatted
     * to the code style, and fully qualified names in it are kept as written.
     */
    private fun structuralReplace(searchPattern: String, replacePattern: String, module: Module) {
        val searchConfiguration = SearchConfiguration().apply {
            name = KtorStarterBundle.message("ktor.structural.replace.action.name")
            matchOptions.fileType = KotlinFileType.INSTANCE
        }
        val searchOptions = searchConfiguration.matchOptions.apply {
            fillSearchCriteria(searchPattern)
            isCaseSensitiveMatch = true
        }
        val replaceOptions = ReplaceConfiguration(searchConfiguration).replaceOptions.apply {
            isToReformatAccordingToStyle = true
            isToShortenFQN = false
            replacement = replacePattern
        }

        structuralReplaceImpl(searchOptions, replaceOptions, module)
    }

    private fun structuralReplaceImpl(
        searchOptions: MatchOptions,
        replaceOptions: ReplaceOptions,
        module: Module
    ) {
        // These settings override whatever the options carried, so every search is limited to
        // Kotlin files in this one module.
        searchOptions.apply {
            patternContext = KotlinStructuralSearchProfile.DEFAULT_CONTEXT
            fileType = KotlinFileType.INSTANCE

            scope = GlobalSearchScope.moduleScope(module)
        }
        // All matches are collected first; replacements are then built from the full list and
        // applied one by one.
        Matcher(module.project, searchOptions).run {
            val sink = CollectingMatchResultSink()
            findMatches(sink)
            Replacer(module.project, replaceOptions).run {
                SmartList(sink.matches.map(this::buildReplacement)).apply {
                    forEach { replace(it) }
                }
            }
        }
    }

    /**
     * Group id shared by both the migration offer and the failure notification.
     */
    private const val KTOR_MIGRATION_NOTIFICATION_GROUP_ID = "ktor"
}
