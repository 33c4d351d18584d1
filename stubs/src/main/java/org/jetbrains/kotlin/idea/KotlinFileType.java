// Stand-in for the Kotlin plugin's file type: `.kt` files.
package org.jetbrains.kotlin.idea;

import com.intellij.openapi.fileTypes.LanguageFileType;

public final class KotlinFileType extends LanguageFileType {
    public static final KotlinFileType INSTANCE = new KotlinFileType();

    private KotlinFileType() {
        super(KotlinLanguage.INSTANCE);
    }

    @Override
    public String getName() {
        return "Kotlin";
    }

    @Override
    public String getDefaultExtension() {
        return "kt";
    }
}
