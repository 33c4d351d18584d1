// Stand-in for the IDE's builder of a run console: no console is shown here.
package com.intellij.execution.filters;

public class TextConsoleBuilder {
}
