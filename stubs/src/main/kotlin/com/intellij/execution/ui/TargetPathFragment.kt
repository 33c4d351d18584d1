// Stand-in for the IDE's fragment of a run target's path: there are no run targets here, so it is empty.
package com.intellij.execution.ui

import javax.swing.JPanel

class TargetPathFragment<S> : SettingsEditorFragment<S, JPanel>("target.project.path", "Target path", null, JPanel(), 0,
    { _, _ -> }, { _, _ -> }, { false })
