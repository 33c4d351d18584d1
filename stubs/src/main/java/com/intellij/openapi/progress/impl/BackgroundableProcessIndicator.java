// Stand-in for the IDE's indicator of a background task: a plain indicator.
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;

public class BackgroundableProcessIndicator extends ProgressIndicator {
    public BackgroundableProcessIndicator(Task.Backgroundable task) {
    }
}
