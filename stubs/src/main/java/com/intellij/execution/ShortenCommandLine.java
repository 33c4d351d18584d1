// Stand-in for the IDE's ways of shortening a long command line: none is applied here.
package com.intellij.execution;

public enum ShortenCommandLine {
    NONE
}
