// Stand-in for the IDE's starter text check: the message of the first rule a text breaks, or null.
package com.intellij.ide.starters.shared;

public interface TextValidationFunction {
    String checkText(String fieldText);
}
