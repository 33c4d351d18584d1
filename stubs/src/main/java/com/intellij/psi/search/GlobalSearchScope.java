// Stand-in for the IDE's search scope: a test of which files belong, over the project's files (PsiManager).
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Unlike IntelliJ's scope, which asks the project's file index and module roots, each scope here
 * is only a predicate on path text. A file belongs to a module when its path lies under that
 * module's single folder on disk, and a file under no module's folder counts as a library file.
 */
public abstract class GlobalSearchScope {
    private final Project project;

    protected GlobalSearchScope(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    public abstract boolean contains(VirtualFile file);

    public GlobalSearchScope intersectWith(GlobalSearchScope scope) {
        return of(project, file -> contains(file) && scope.contains(file));
    }

    public static GlobalSearchScope notScope(GlobalSearchScope scope) {
        return of(scope.getProject(), file -> !scope.contains(file));
    }

    private static GlobalSearchScope of(Project project, Predicate<VirtualFile> test) {
        return new GlobalSearchScope(project) {
            @Override
            public boolean contains(VirtualFile file) {
                return test.test(file);
            }
        };
    }

    static boolean isUnder(VirtualFile file, File dir) {
        return dir != null && (file.getPath() + "/").startsWith(dir.getAbsolutePath().replace(File.separatorChar, '/') + "/");
    }

    private static boolean inNoModule(Project project, VirtualFile file) {
        return Arrays.stream(ProjectUtil.getModules(project)).noneMatch(m -> isUnder(file, m.getDir()));
    }

    public static GlobalSearchScope allScope(Project project) {
        return of(project, file -> true);
    }

    /** The files of the project's modules. */
    public static GlobalSearchScope projectScope(Project project) {
        return of(project, file -> !inNoModule(project, file));
    }

    public static GlobalSearchScope moduleScope(Module module) {
        return of(module.getProject(), file -> isUnder(file, module.getDir()));
    }

    /** The module's files and the files outside every module (libraries). */
    public static GlobalSearchScope moduleWithLibrariesScope(Module module) {
        return of(module.getProject(), file -> isUnder(file, module.getDir()) || inNoModule(module.getProject(), file));
    }

    /** The same: modules do not depend on modules here. */
    public static GlobalSearchScope moduleWithDependenciesAndLibrariesScope(Module module) {
        return moduleWithLibrariesScope(module);
    }

    public static GlobalSearchScope filesScope(Project project, Collection<? extends VirtualFile> files) {
        Set<VirtualFile> set = new HashSet<>(files);
        return of(project, set::contains);
    }

    public static GlobalSearchScope getScopeRestrictedByFileTypes(GlobalSearchScope scope, FileType... fileTypes) {
        return of(scope.getProject(), file -> scope.contains(file)
                && Arrays.stream(fileTypes).anyMatch(type -> type != null && file.getName().endsWith("." + type.getDefaultExtension())));
    }
}
