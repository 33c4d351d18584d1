// Stand-in for the IDE's virtual file: the members that the plugin's own files implement or read.
package com.intellij.openapi.vfs;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class VirtualFile {
    public abstract String getName();

    public abstract VirtualFileSystem getFileSystem();

    public abstract String getPath();

    public abstract boolean isWritable();

    public abstract boolean isDirectory();

    public abstract boolean isValid();

    public abstract VirtualFile getParent();

    public abstract VirtualFile[] getChildren();

    public abstract OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp);

    public abstract byte[] contentsToByteArray();

    public abstract long getTimeStamp();

    public abstract long getLength();

    public abstract void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable);

    public abstract InputStream getInputStream();

    /** The part of the name after its last dot, or null when it has none. */
    public String getExtension() {
        int dot = getName().lastIndexOf('.');
        return dot < 0 ? null : getName().substring(dot + 1);
    }

    /** The name without its last extension. */
    public String getNameWithoutExtension() {
        int dot = getName().lastIndexOf('.');
        return dot > 0 ? getName().substring(0, dot) : getName();
    }

    /** The child of this folder with the given name, or null. */
    public VirtualFile findChild(String name) {
        for (VirtualFile child : getChildren()) if (child.getName().equals(name)) return child;
        return null;
    }

    public VirtualFile createChildDirectory(Object requestor, String name) {
        return getFileSystem().createChildDirectory(requestor, this, name);
    }

}
