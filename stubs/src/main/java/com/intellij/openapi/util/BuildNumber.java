// Stand-in for the IDE's build number: the stand-in host's version.
package com.intellij.openapi.util;

public final class BuildNumber {
    private final String text;

    public BuildNumber(String text) {
        this.text = text;
    }

    public String asString() {
        return text;
    }
}
