/*
 * Declares the Ktor plugin's usage-statistics schema for the IntelliJ event log. It uses one event
 * log group at version 7, and every event in the object is registered on that group. Each event
 * field is constrained: allow-lists for feature, engine and build-system names, the shared
 * "version" regexp rule for version strings, enum names for sources and targets, and plain longs
 * and booleans for timings and settings. Several fields are held in their own properties so that
 * the vararg events can be logged with any subset of them. The collector class at the end hands
 * this group to the platform.
 */
package io.ktor.ide

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.BooleanEventField
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.LongEventField
import com.intellij.internal.statistic.eventLog.events.StringEventField.ValidatedByAllowedValues
import com.intellij.internal.statistic.eventLog.events.StringEventField.ValidatedByRegexp
import com.intellij.internal.statistic.eventLog.events.StringListEventField.ValidatedByAllowedValues as StringListValidatedByAllowedValues
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import io.ktor.ide.actions.test.TestGenerationSource
import io.ktor.ide.actions.test.TestGenerationTarget
import io.ktor.ide.updates.MigrationSource
import org.jetbrains.annotations.ApiStatus

/**
 * Kotlin initializes object properties top to bottom, so the allow-lists and field properties must
 * stay above the events that use them. Moving one below its first use would leave it null while
 * the object is initialized.
 */
object KtorFusCollectors {
    /**
     * Feature ids sent with the documentation and project-generated events are checked against
     * this list by exact string. The features field checks each element of its list against it.
     */
    internal val ALLOW_LISTED_KTOR_FEATURES = listOf(
        "auth-basic",
        "auth-digest",
        "auth",
        "auth-jwt",
        "auth-ldap",
        "auth-oauth",
        "auto-head-response",
        "caching-headers",
        "call-logging",
        "compression",
        "conditional-headers",
        "content-negotiation",
        "cors",
        "css-dsl",
        "data-conversion",
        "default-headers",
        "forwarded-header-support",
        "freemarker",
        "hsts",
        "html-dsl",
        "https-redirect",
        "ktor-gson",
        "ktor-jackson",
        "ktor-locations",
        "ktor-network",
        "ktor-network-tls",
        "ktor-sessions",
        "ktor-websockets",
        "metrics",
        "mustache",
        "partial-content",
        "routing",
        "shutdown-url",
        "static-content",
        "status-pages",
        "thymeleaf",
        "velocity",
        "webjars",
        "double-receive",
        "kotlinx-serialization",
        "metrics-micrometer",
    )

    /**
     * Entries are upper-case and matched exactly, so callers must pass engine names in this
     * spelling.
     */
    internal val ALLOW_LISTED_KTOR_ENGINES = listOf("NETTY", "JETTY", "CIO", "TOMCAT")

    internal val ALLOW_LISTED_KTOR_BUILDSYSTEMS = listOf("GRADLE", "MAVEN", "GRADLE_KTS")

    // FUS events related to the Generator module:

    @ApiStatus.Internal
    val KTOR_FUS_GENERATOR_GROUP = EventLogGroup("ktor.generator.ide", 7)

    /**
     * This event has no fields, so it only counts how often the feature list was requested.
     */
    @ApiStatus.Internal
    val KTOR_FUS_EVENT_FEATURES_REQUESTED =
        KTOR_FUS_GENERATOR_GROUP.registerEvent(
            "featureslist.requested",
        )

    /**
     * The feature id must appear in the features allow-list, and the version must match the
     * platform's "version" regexp rule.
     */
    @ApiStatus.Internal
    val KTOR_FUS_EVENT_DOCUMENTATION_REQUESTED =
        KTOR_FUS_GENERATOR_GROUP
            .registerEvent(
                "feature.documentation.requested",
                ValidatedByAllowedValues("featureId", ALLOW_LISTED_KTOR_FEATURES),
                ValidatedByRegexp("featureVersion", "version"),
            )

    /**
     * These four fields are kept as separate properties so that callers can pair each value with
     * its field when logging the vararg project event.
     */
    internal val KTOR_FUS_ENGINE_FIELD = ValidatedByAllowedValues("engine", ALLOW_LISTED_KTOR_ENGINES)
    internal val KTOR_FUS_BUILDSYSTEM_FIELD = ValidatedByAllowedValues("buildSystem", ALLOW_LISTED_KTOR_BUILDSYSTEMS)
    internal val KTOR_FUS_KTORVERSION_FIELD = ValidatedByRegexp("ktorVersion", "version")
    /**
     * The value is a list of feature ids, and each element is validated against the same
     * allow-list used for documentation requests.
     */
    internal val KTOR_FUS_FEATURES_FIELD = StringListValidatedByAllowedValues("features", ALLOW_LISTED_KTOR_FEATURES)

    /**
     * As a vararg event, it accepts any subset of the four fields, so a missing engine or version
     * does not block logging.
     */
    @ApiStatus.Internal
    val KTOR_FUS_EVENT_PROJECT_GENERATED =
        KTOR_FUS_GENERATOR_GROUP.registerVarargEvent(
            "project.generated",
            KTOR_FUS_ENGINE_FIELD,
            KTOR_FUS_BUILDSYSTEM_FIELD,
            KTOR_FUS_KTORVERSION_FIELD,
            KTOR_FUS_FEATURES_FIELD,
        )

    /**
     * Both enum fields record the constant's toString() result, so renaming an enum constant
     * changes the recorded value.
     */
    @ApiStatus.Internal
    val KTOR_FUS_EVENT_TEST_GENERATED =
        KTOR_FUS_GENERATOR_GROUP
            .registerEvent(
                "test.generated",
                EnumEventField("source", TestGenerationSource::class.java) { it.toString() },
                EnumEventField("target", TestGenerationTarget::class.java) { it.toString() },
            )

    /**
     * All four run-configuration timings are recorded as raw longs in milliseconds.
     */
    internal val KTOR_FUS_RUN_CONFIGURATIONS_SEARCH_FOR_MAIN_METHODS_DURATION_MS_FIELD = LongEventField("search_for_main_methods_ms")
    internal val KTOR_FUS_RUN_CONFIGURATIONS_SEARCH_FOR_MODULES_DURATION_MS_FIELD = LongEventField("search_for_modules_ms")
    internal val KTOR_FUS_RUN_CONFIGURATIONS_DELAY_BETWEEN_SEARCHES_MS_FIELD = LongEventField("delay_between_searches_ms")
    internal val KTOR_FUS_RUN_CONFIGURATIONS_BUILT_MS_FIELD = LongEventField("configurations_built_ms")

    /**
     * The event takes any subset of the four timing fields defined above.
     */
    @ApiStatus.Internal
    val KTOR_FUS_EVENT_RUN_CONFIGURATIONS_GENERATED =
        KTOR_FUS_GENERATOR_GROUP.registerVarargEvent(
            "run.configurations.generated",
            KTOR_FUS_RUN_CONFIGURATIONS_SEARCH_FOR_MAIN_METHODS_DURATION_MS_FIELD,
            KTOR_FUS_RUN_CONFIGURATIONS_SEARCH_FOR_MODULES_DURATION_MS_FIELD,
            KTOR_FUS_RUN_CONFIGURATIONS_DELAY_BETWEEN_SEARCHES_MS_FIELD,
            KTOR_FUS_RUN_CONFIGURATIONS_BUILT_MS_FIELD,
        )

    /**
     * The full duration and the retrieval duration are separate longs in milliseconds, so
     * retrieval time can be compared with the total.
     */
    internal val KTOR_FUS_MIGRATION_FULL_DURATION_MS_FIELD = LongEventField("full_duration_ms")
    internal val KTOR_FUS_MIGRATION_RETRIEVAL_DURATION_MS_FIELD = LongEventField("migration_retrieval_duration_ms")
    internal val KTOR_FUS_MIGRATION_FROM_VERSION_FIELD = ValidatedByRegexp("from_version", "version")
    internal val KTOR_FUS_MIGRATION_NEW_VERSION_FIELD = ValidatedByRegexp("new_version", "version")
    /**
     * The migration source is recorded through the enum's toString(), in the same way as the
     * test-generation fields.
     */
    internal val KTOR_FUS_MIGRATION_SOURCE_FIELD = EnumEventField("source", MigrationSource::class.java) { it.toString() }

    /**
     * This event pairs the two durations with the old and new versions, which are both checked
     * against the "version" rule, and with the migration source.
     */
    @ApiStatus.Internal
    val KTOR_FUS_EVENT_MIGRATION_APPLIED =
        KTOR_FUS_GENERATOR_GROUP.registerVarargEvent(
            "migration.applied",
            KTOR_FUS_MIGRATION_FULL_DURATION_MS_FIELD,
            KTOR_FUS_MIGRATION_RETRIEVAL_DURATION_MS_FIELD,
            KTOR_FUS_MIGRATION_FROM_VERSION_FIELD,
            KTOR_FUS_MIGRATION_NEW_VERSION_FIELD,
            KTOR_FUS_MIGRATION_SOURCE_FIELD,
        )

    /**
     * The event records only the setting's new boolean value, not the previous one.
     */
    @ApiStatus.Internal
    val KTOR_FUS_SETTINGS_AUTO_CREATE_RUN_CONFIGURATIONS =
        KTOR_FUS_GENERATOR_GROUP
            .registerEvent(
                "settings.auto.create.run.configurations",
                BooleanEventField("new_value"),
            )

    /**
     * Like the run-configuration setting event, it logs just the new boolean value.
     */
    @ApiStatus.Internal
    val KTOR_FUS_SETTINGS_ADD_AUTO_IMPORTS =
        KTOR_FUS_GENERATOR_GROUP
            .registerEvent(
                "settings.add.auto.imports",
                BooleanEventField("new_value"),
            )
}

/**
 * Registers the usage-event group of [KtorFusCollectors] with the host's usage statistics.
 */
class KtorFusCounterUsagesCollector : CounterUsagesCollector() {
    /**
     * The method returns the same group instance that every event above is registered on, which is
     * how the platform learns about all of them.
     */
    override fun getGroup(): EventLogGroup = KtorFusCollectors.KTOR_FUS_GENERATOR_GROUP
}
