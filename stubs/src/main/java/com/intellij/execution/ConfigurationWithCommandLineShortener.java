// Stand-in for the IDE's run configuration that may shorten its command line.
package com.intellij.execution;

public interface ConfigurationWithCommandLineShortener {
    ShortenCommandLine getShortenCommandLine();

    void setShortenCommandLine(ShortenCommandLine mode);
}
