package io.ktor.ide.initializr.plugins

/**
 * Lays out a list of plugins: its rows one under another, each as wide as the list.
 */
class KtorPluginListLayout : KtorVerticalLayout(0, 0, FILL_HORIZONTAL)
