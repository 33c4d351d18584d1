// Stand-in for the IDE's marker of text that needs no translation.
package com.intellij.openapi.util;

public @interface NlsSafe {
}
