// Stand-in for the IDE's combo box of the module whose class path a run uses.
package com.intellij.execution.ui

import com.intellij.application.options.ModulesCombo

class ModuleClasspathCombo : ModulesCombo()
