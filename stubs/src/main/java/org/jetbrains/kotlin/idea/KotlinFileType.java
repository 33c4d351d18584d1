// Stand-in for the Kotlin plugin's file type: `.kt` files.
package org.jetbrains.kotlin.idea;

import com.intellij.openapi.fileTypes.LanguageFileType;

public final class KotlinFileType extends LanguageFileType {
    public static final KotlinFileType INSTANCE = new KotlinFileType();

    private KotlinFileType() {
    }

    @Override
    public String getDefaultExtension() {
        return "kt";
    }
}
