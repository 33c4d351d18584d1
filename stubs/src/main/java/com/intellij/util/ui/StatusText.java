// Stand-in for the IDE's hint text of an empty component: the text fragments appended to it.
package com.intellij.util.ui;

import com.intellij.ui.SimpleTextAttributes;

public class StatusText {
    private final StringBuilder text = new StringBuilder();

    public StatusText appendText(String fragment, SimpleTextAttributes attributes) {
        text.append(fragment);
        return this;
    }

    public String getText() {
        return text.toString();
    }
}
