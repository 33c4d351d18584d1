// Stand-in for the IDE's module: a folder of the project with a build file, and the libraries it names.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.search.GlobalSearchScope;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Module extends UserDataHolderBase {
    private final Project project;
    private final String name;
    private final File dir;
    /** The {@code group:artifact:version} coordinates written in the module's build file; a project refresh reads them again. */
    public List<String> libraries;
    /** Those of the libraries that the build file gives the provided (compile-only) scope. */
    public final Set<String> providedLibraries = new HashSet<>();
    /** The module's content roots: its folder, unless a test gives others. */
    public final List<File> contentRoots = new ArrayList<>();
    /** The source folders registered in its content roots, by kind ({@code JavaResourceRootType.RESOURCE}, ...). */
    public final Map<Set<String>, List<File>> sourceFolders = new HashMap<>();

    public Module(Project project, String name, File dir, List<String> libraries) {
        this.project = project;
        this.name = name;
        this.dir = dir;
        this.libraries = libraries;
        contentRoots.add(dir);
    }

    public Project getProject() {
        return project;
    }

    public String getName() {
        return name;
    }

    /** The module's folder, its content root. */
    public File getDir() {
        return dir;
    }

    /** Holds once the module is no longer one of its project's modules. */
    public Condition<?> getDisposed() {
        return ignored -> isDisposed();
    }

    public boolean isDisposed() {
        return !Arrays.asList(ProjectUtil.getModules(project)).contains(this);
    }

    /** The files in the module's folder. */
    public GlobalSearchScope getModuleContentScope() {
        return GlobalSearchScope.moduleScope(this);
    }

    public GlobalSearchScope getModuleScope() {
        return GlobalSearchScope.moduleScope(this);
    }

    /** The module's files and the files outside every module (libraries). */
    public GlobalSearchScope getModuleContentWithDependenciesScope() {
        return GlobalSearchScope.moduleWithLibrariesScope(this);
    }

    /** The module's files and the files outside every module (libraries); modules do not depend on modules here. */
    public GlobalSearchScope getModuleWithDependenciesAndLibrariesScope(boolean includeTests) {
        return GlobalSearchScope.moduleWithLibrariesScope(this);
    }
}
