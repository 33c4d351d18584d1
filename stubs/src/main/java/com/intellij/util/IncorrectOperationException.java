// Stand-in for the IDE's exception of a PSI operation that cannot be done.
package com.intellij.util;

public class IncorrectOperationException extends RuntimeException {
    public IncorrectOperationException(String message) {
        super(message);
    }
}
