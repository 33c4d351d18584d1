// Stand-in for the IDE's signal that an extension declines to be created.
package com.intellij.openapi.extensions;

public final class ExtensionNotApplicableException extends RuntimeException {
    private ExtensionNotApplicableException() {
    }

    public static ExtensionNotApplicableException create() {
        return new ExtensionNotApplicableException();
    }
}
