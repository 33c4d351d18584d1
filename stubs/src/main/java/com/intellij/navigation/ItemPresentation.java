// Stand-in for the IDE's presentation of a list item: its text, location and icon.
package com.intellij.navigation;

import javax.swing.Icon;

public interface ItemPresentation {
    String getPresentableText();

    String getLocationString();

    Icon getIcon(boolean unused);
}
