// Stand-in for the IDE's environment of one run: only its type, as nothing reads it here.
package com.intellij.execution.runners;

public class ExecutionEnvironment {
}
