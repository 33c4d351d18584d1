// Stand-in for the IDE's file template: Velocity text rendered with the given properties.
package com.intellij.ide.fileTemplates;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Properties;

public class FileTemplate {
    private static final VelocityEngine velocity = new VelocityEngine();
    private final String name;
    private final String text;

    FileTemplate(String name, String text) {
        this.name = name;
        this.text = text;
    }

    /** The template as written. */
    public String getText() {
        return text;
    }

    /** The template rendered: each ${KEY} holding the property of that key (defaults included); unset ones stay as written. */
    public String getText(Properties properties) throws IOException {
        VelocityContext context = new VelocityContext();
        for (String key : properties.stringPropertyNames()) context.put(key, properties.getProperty(key));
        StringWriter out = new StringWriter();
        try {
            velocity.evaluate(context, out, name, text);
        } catch (RuntimeException e) {
            throw new IOException("Cannot render template " + name, e);
        }
        return out.toString();
    }
}
