// Stand-in for the IDE's virtual file system: the members that the plugin's own file system implements.
package com.intellij.openapi.vfs;

/**
 * Abstract file system that file objects delegate to; unlike the IDE's class, its write operations
 * here declare no IOException.
 */
public abstract class VirtualFileSystem {
    public abstract String getProtocol();

    public abstract VirtualFile findFileByPath(String path);

    public abstract void refresh(boolean asynchronous);

    public abstract VirtualFile refreshAndFindFileByPath(String path);

    public abstract void addVirtualFileListener(VirtualFileListener listener);

    public abstract void removeVirtualFileListener(VirtualFileListener listener);

    public abstract void deleteFile(Object requestor, VirtualFile vFile);

    public abstract void moveFile(Object requestor, VirtualFile vFile, VirtualFile newParent);

    public abstract void renameFile(Object requestor, VirtualFile vFile, String newName);

    public abstract VirtualFile createChildFile(Object requestor, VirtualFile vDir, String fileName);

    public abstract VirtualFile createChildDirectory(Object requestor, VirtualFile vDir, String dirName);

    public abstract VirtualFile copyFile(Object requestor, VirtualFile virtualFile, VirtualFile newParent, String copyName);

    public abstract boolean isReadOnly();
}
