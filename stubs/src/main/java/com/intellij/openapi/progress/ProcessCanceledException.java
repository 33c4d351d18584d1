// Stand-in for the IDE's signal that a running process was cancelled.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
}
