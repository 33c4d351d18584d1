package io.ktor.ide.actions.test

/**
 * What a test was generated for; logged with the test-generated usage event.
 */
enum class TestGenerationTarget {
    ROUTE,
    MODULE,
    EXTENSION_ROUTE
}
