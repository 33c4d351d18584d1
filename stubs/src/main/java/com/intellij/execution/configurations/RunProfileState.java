// Stand-in for the IDE's prepared run of a configuration.
package com.intellij.execution.configurations;

public interface RunProfileState {
}
