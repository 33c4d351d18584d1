// Stand-in for the IDE's preview of an intention or fix: none, or the changes shown as a diff.
package com.intellij.codeInsight.intention.preview

enum class IntentionPreviewInfo { EMPTY, DIFF }
