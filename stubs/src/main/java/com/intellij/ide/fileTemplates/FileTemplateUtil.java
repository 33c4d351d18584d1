// Stand-in for the IDE's file creation from a template: the rendered text is written as a new file of the
// directory, whose PSI is then read (a Kotlin file is one leaf of text: there is no Kotlin parser here).
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.util.IncorrectOperationException;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

public final class FileTemplateUtil {
    public static PsiElement createFromTemplate(FileTemplate template, String fileName, Properties properties, PsiDirectory directory)
            throws Exception {
        File file = new File(directory.getVirtualFile().getPath(), fileName);
        if (file.exists()) throw new IncorrectOperationException("File " + file + " already exists");
        Files.writeString(file.toPath(), template.getText(properties));
        return PsiManager.getInstance(directory.getProject()).findFile(LocalFileSystem.getInstance().findFileByIoFile(file));
    }
}
