// Stand-in for the IDE's file utilities: text written to the file on disk.
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public final class VfsUtil {
    public static void saveText(VirtualFile file, String text) {
        try (OutputStream out = file.getOutputStream(null, -1, -1)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
