// Stand-in for the IDE's word index: the files in a scope whose text holds the word as a whole word.
package com.intellij.psi.impl.cache;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.regex.Pattern;

public class CacheManager {
    private final Project project;

    private CacheManager(Project project) {
        this.project = project;
    }

    public static CacheManager getInstance(Project project) {
        return new CacheManager(project);
    }

    public PsiFile[] getFilesWithWord(String word, short occurenceMask, GlobalSearchScope scope, boolean caseSensitively) {
        // A word that ends (or starts) with a separator, such as "import io.ktor.", is bounded there by that separator.
        String before = word.matches("[\\w$].*") ? "(?<![\\w$])" : "";
        String after = word.matches(".*[\\w$]") ? "(?![\\w$])" : "";
        Pattern pattern = Pattern.compile(before + Pattern.quote(word) + after, caseSensitively ? 0 : Pattern.CASE_INSENSITIVE);
        return PsiManager.getInstance(project).findFiles(scope).stream()
                .filter(file -> pattern.matcher(file.getText()).find())
                .toArray(PsiFile[]::new);
    }
}
