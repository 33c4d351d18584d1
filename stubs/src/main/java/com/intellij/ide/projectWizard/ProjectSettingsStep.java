// Stand-in for the IDE's own project settings step: a type only, named by builders that replace it.
package com.intellij.ide.projectWizard;

import com.intellij.ide.util.projectWizard.ModuleWizardStep;

public abstract class ProjectSettingsStep extends ModuleWizardStep {
}
