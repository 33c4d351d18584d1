// Stand-in for the IDE's wizard settings step that a builder may add fields to: a type only, as the plugin adds none.
package com.intellij.ide.util.projectWizard;

public interface SettingsStep {
}
