// Stand-in for the IDE's word index: the files in a scope whose text holds the word as a whole word. The index holds
// identifier words, so a text with other characters (spaces, dots) is found in no file.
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
        if (!word.matches("[\\w$]+")) return new PsiFile[0];
        Pattern pattern = Pattern.compile("(?<![\\w$])" + Pattern.quote(word) + "(?![\\w$])", caseSensitively ? 0 : Pattern.CASE_INSENSITIVE);
        return PsiManager.getInstance(project).findFiles(scope).stream()
                .filter(file -> pattern.matcher(file.getText()).find())
                .toArray(PsiFile[]::new);
    }
}
