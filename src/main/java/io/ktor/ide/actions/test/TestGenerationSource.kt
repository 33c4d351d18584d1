package io.ktor.ide.actions.test

/**
 * Where a test generation was started from; logged with the test-generated usage event.
 */
enum class TestGenerationSource {
    ACTION,
    INTENTION
}
