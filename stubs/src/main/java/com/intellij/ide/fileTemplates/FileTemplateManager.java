// Stand-in for the IDE's file template manager: code templates are the plugin's resources fileTemplates/code/<name>.ft.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class FileTemplateManager {
    private static final FileTemplateManager instance = new FileTemplateManager();

    public static FileTemplateManager getInstance(Project project) {
        return instance;
    }

    /** The properties every template may use; none are set by the stand-in host. */
    public Properties getDefaultProperties() {
        return new Properties();
    }

    public FileTemplate getCodeTemplate(String templateName) {
        String path = "fileTemplates/code/" + templateName + ".ft";
        try (InputStream stream = FileTemplateManager.class.getClassLoader().getResourceAsStream(path)) {
            if (stream == null) throw new IllegalStateException("No code template " + path);
            return new FileTemplate(templateName, new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
