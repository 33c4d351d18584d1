// Stand-in for the IDE's task of running a configuration.
package com.intellij.task

import com.intellij.execution.configurations.RunConfiguration

class ExecuteRunConfigurationTask(val runProfile: RunConfiguration)
