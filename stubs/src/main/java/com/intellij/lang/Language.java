// Stand-in for the IDE's language: an id and its file type; the languages here are those the plugin names.
package com.intellij.lang;

import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.kotlin.idea.KotlinLanguage;

public abstract class Language {
    private final String id;

    protected Language(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    public abstract LanguageFileType getAssociatedFileType();

    public static Language findLanguageByID(String id) {
        return KotlinLanguage.INSTANCE.getID().equals(id) ? KotlinLanguage.INSTANCE : null;
    }
}
