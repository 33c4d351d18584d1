// Stand-in for the IDE's icon loader: a blank icon of the size that the SVG file declares.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IconManager {
    private static final IconManager instance = new IconManager();
    private static final Pattern SIZE = Pattern.compile("<svg[^>]*?\\swidth=\"(\\d+)\"[^>]*?\\sheight=\"(\\d+)\"");

    public static IconManager getInstance() {
        return instance;
    }

    /**
     * cacheKey and flags are ignored, and the icon returned paints nothing, unlike the IDE's,
     * which draws the image.
     */
    public Icon loadRasterizedIcon(String path, ClassLoader classLoader, int cacheKey, int flags) {
        try (InputStream stream = classLoader.getResourceAsStream(path)) {
            if (stream == null) throw new IllegalArgumentException("No icon " + path);
            Matcher size = SIZE.matcher(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
            boolean found = size.find();
            // Both sizes fall back to 16 unless width comes before height in the svg tag.
            int width = found ? Integer.parseInt(size.group(1)) : 16;
            int height = found ? Integer.parseInt(size.group(2)) : 16;
            return new Icon() {
                public void paintIcon(Component c, Graphics g, int x, int y) {
                }

                public int getIconWidth() {
                    return width;
                }

                public int getIconHeight() {
                    return height;
                }
            };
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
