// Stand-in for the IDE's file type index: the project's files of a type in a scope (PsiManager's files).
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.Collection;
import java.util.stream.Collectors;

public final class FileTypeIndex {
    public static Collection<VirtualFile> getFiles(FileType fileType, GlobalSearchScope scope) {
        return PsiManager.getInstance(scope.getProject())
                .findFiles(GlobalSearchScope.getScopeRestrictedByFileTypes(scope, fileType)).stream()
                .map(PsiFile::getVirtualFile).collect(Collectors.toList());
    }
}
