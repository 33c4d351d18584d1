// Stand-in for the markdown plugin's preview panel with user data, such as the switch of its own link opener.
package org.intellij.plugins.markdown.ui.preview;

import com.intellij.openapi.util.Key;

public interface MarkdownHtmlPanelEx extends MarkdownHtmlPanel {
    Key<Boolean> DO_NOT_USE_LINK_OPENER = new Key<>("DO_NOT_USE_LINK_OPENER");

    <T> void putUserData(Key<T> key, T value);
}
