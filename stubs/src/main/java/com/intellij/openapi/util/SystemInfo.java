// Stand-in for the IDE's system information: the JVM's own.
package com.intellij.openapi.util;

public final class SystemInfo {
    public static final String OS_NAME = System.getProperty("os.name");
    public static final String OS_VERSION = System.getProperty("os.version");
}
