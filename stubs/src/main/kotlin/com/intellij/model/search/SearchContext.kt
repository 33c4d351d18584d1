// Stand-in for the IDE's search contexts: only those the plugin names.
package com.intellij.model.search

enum class SearchContext { IN_CODE }
