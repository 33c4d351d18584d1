// Stand-in for the IDE's progress indicator: a plain indicator that nothing here reads yet.
package com.intellij.openapi.progress;

public class ProgressIndicator {
}
