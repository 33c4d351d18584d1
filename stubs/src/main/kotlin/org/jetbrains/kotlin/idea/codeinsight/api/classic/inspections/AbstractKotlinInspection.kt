// Stand-in for the Kotlin plugin's base of Kotlin inspections.
package org.jetbrains.kotlin.idea.codeinsight.api.classic.inspections

import com.intellij.codeInspection.LocalInspectionTool

abstract class AbstractKotlinInspection : LocalInspectionTool()
