// Stand-in for the Kotlin plugin's language.
package org.jetbrains.kotlin.idea;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;

public final class KotlinLanguage extends Language {
    public static final KotlinLanguage INSTANCE = new KotlinLanguage();

    private KotlinLanguage() {
        super("kotlin");
    }

    @Override
    public LanguageFileType getAssociatedFileType() {
        return KotlinFileType.INSTANCE;
    }
}
