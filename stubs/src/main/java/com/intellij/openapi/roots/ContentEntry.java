// Stand-in for the IDE's content root of a module: its folder, where source folders are registered.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public class ContentEntry {
    private final String path;
    private Module module;

    public ContentEntry(String path) {
        this.path = path;
    }

    ContentEntry(Module module, File root) {
        this(root.getPath());
        this.module = module;
    }

    /** Registers [folder] as a source folder of the kind [rootType] (JavaResourceRootType.RESOURCE, ...). */
    public void addSourceFolder(VirtualFile folder, Set<String> rootType) {
        module.sourceFolders.computeIfAbsent(rootType, type -> new ArrayList<>()).add(new File(folder.getPath()));
    }

    @Override
    public String toString() {
        return path;
    }
}
