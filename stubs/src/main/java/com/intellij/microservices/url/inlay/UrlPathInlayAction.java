// Stand-in for the IDE's action on a URL inlay hint; the actions are those plugin.xml registers under its point.
package com.intellij.microservices.url.inlay;

import com.intellij.microservices.url.references.UrlPathContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;

import javax.swing.Icon;
import java.awt.event.MouseEvent;

public interface UrlPathInlayAction {
    ExtensionPointName<UrlPathInlayAction> EP_NAME = new ExtensionPointName<>("com.intellij.microservices.urlPathInlayAction");

    Icon getIcon();

    String getName();

    boolean isAvailable(PsiFile file, UrlPathInlayHint urlPathInlayHint);

    void actionPerformed(PsiFile file, Editor editor, UrlPathContext urlPathContext, MouseEvent mouseEvent);
}
