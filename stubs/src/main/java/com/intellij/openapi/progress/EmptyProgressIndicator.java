// Stand-in for the IDE's indicator of a process that shows no progress.
package com.intellij.openapi.progress;

public class EmptyProgressIndicator extends ProgressIndicator {
}
