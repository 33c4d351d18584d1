// Stand-in for the markdown plugin's preview panel: a component that shows HTML.
package org.intellij.plugins.markdown.ui.preview;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public interface MarkdownHtmlPanel extends Disposable {
    JComponent getComponent();

    void setHtml(String html, int initialScrollOffset);
}
