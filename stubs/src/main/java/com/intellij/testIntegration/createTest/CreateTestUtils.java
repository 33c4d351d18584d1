// Stand-in for the IDE's test roots of a module: its test source folders on disk (src/test/kotlin, src/test/java).
// With none, tests go in a source folder (src/main/kotlin, src/main/java).
package com.intellij.testIntegration.createTest;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class CreateTestUtils {
    private static List<VirtualFile> folders(Module module, String kind) {
        List<VirtualFile> result = new ArrayList<>();
        for (String language : List.of("kotlin", "java")) {
            VirtualFile folder = LocalFileSystem.getInstance().findFileByIoFile(new File(module.getDir(), "src/" + kind + "/" + language));
            if (folder != null && folder.isDirectory()) result.add(folder);
        }
        return result;
    }

    public static List<VirtualFile> computeTestRoots(Module module) {
        return folders(module, "test");
    }

    public static List<String> computeSuitableTestRootUrls(Module module) {
        return folders(module, "test").stream().map(folder -> "file://" + folder.getPath()).toList();
    }

    /** The package's folder in the first test root (else source root), created if missing; null with neither. */
    public static PsiDirectory selectTargetDirectory(String packageName, Project project, Module module) {
        List<VirtualFile> roots = computeTestRoots(module);
        if (roots.isEmpty()) roots = folders(module, "main");
        if (roots.isEmpty()) return null;
        File directory = new File(roots.get(0).getPath(), packageName.replace('.', '/'));
        directory.mkdirs();
        return new PsiDirectory(project, LocalFileSystem.getInstance().findFileByIoFile(directory));
    }
}
