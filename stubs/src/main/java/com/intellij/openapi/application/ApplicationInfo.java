// Stand-in for the IDE's version information: the stand-in host's own.
package com.intellij.openapi.application;

public class ApplicationInfo {
    private static final ApplicationInfo instance = new ApplicationInfo();

    public static ApplicationInfo getInstance() {
        return instance;
    }

    public String getFullVersion() {
        return "1.0";
    }

    public com.intellij.openapi.util.BuildNumber getBuild() {
        return new com.intellij.openapi.util.BuildNumber(getFullVersion());
    }
}
