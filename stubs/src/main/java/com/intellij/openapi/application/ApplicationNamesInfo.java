// Stand-in for the IDE's product names: the stand-in host's own.
package com.intellij.openapi.application;

public class ApplicationNamesInfo {
    private static final ApplicationNamesInfo instance = new ApplicationNamesInfo();

    public static ApplicationNamesInfo getInstance() {
        return instance;
    }

    public String getFullProductName() {
        return "Stand-in host";
    }
}
