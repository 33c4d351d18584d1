// Stand-in for the IDE's browser launcher: the desktop's browser, or a printed line where there is none.
package com.intellij.ide;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public final class BrowserUtil {
    public static void browse(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
        } catch (IOException | URISyntaxException e) {
            System.out.println("Cannot open " + url + " in a browser: " + e.getMessage());
        }
        System.out.println("Open in a browser: " + url);
    }
}
