// Stand-in for the IDE's listener of link clicks: told the link and the data it carries.
package com.intellij.ui.components.labels;

public interface LinkListener<T> {
    void linkSelected(LinkLabel<T> source, T linkData);
}
