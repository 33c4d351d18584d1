// Stand-in for the IDE's roots of a module: its source folders that exist on disk.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ModuleRootManager {
    private final Module module;

    private ModuleRootManager(Module module) {
        this.module = module;
    }

    public static ModuleRootManager getInstance(Module module) {
        return new ModuleRootManager(module);
    }

    /** The folders of the module at the given paths ([JavaModuleSourceRootTypes]) that exist. */
    public List<VirtualFile> getSourceRoots(Set<String> rootTypes) {
        List<VirtualFile> roots = new ArrayList<>();
        for (String path : rootTypes) {
            File dir = new File(module.getDir(), path);
            if (dir.isDirectory()) roots.add(LocalFileSystem.getInstance().findFileByIoFile(dir));
        }
        return roots;
    }
}
