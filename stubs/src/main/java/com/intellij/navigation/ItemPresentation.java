// Stand-in for the IDE's presentation of a list item: its text and location.
package com.intellij.navigation;

public interface ItemPresentation {
    String getPresentableText();

    String getLocationString();
}
