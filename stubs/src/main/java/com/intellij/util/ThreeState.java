// Stand-in for the IDE's three-valued answer.
package com.intellij.util;

public enum ThreeState {
    YES, NO, UNSURE
}
