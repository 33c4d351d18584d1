// Stand-in for the IDE's local file system: virtual files are the files on disk, read and written directly.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public final class LocalFileSystem extends VirtualFileSystem {
    private static final LocalFileSystem instance = new LocalFileSystem();

    public static LocalFileSystem getInstance() {
        return instance;
    }

    /**
     * Each call makes a new object, equal by file, whereas the IDE hands back its cached file.
     */
    public VirtualFile findFileByIoFile(File file) {
        return file.exists() ? new DiskFile(file.getAbsoluteFile()) : null;
    }

    @Override
    public String getProtocol() {
        return "file";
    }

    @Override
    public VirtualFile findFileByPath(String path) {
        return findFileByIoFile(new File(path));
    }

    /** Nothing to refresh: files are read from disk each time. */
    @Override
    public void refresh(boolean asynchronous) {
    }

    @Override
    public VirtualFile refreshAndFindFileByPath(String path) {
        return findFileByPath(path);
    }

    /** No file events are sent here. */
    @Override
    public void addVirtualFileListener(VirtualFileListener listener) {
    }

    @Override
    public void removeVirtualFileListener(VirtualFileListener listener) {
    }

    @Override
    public void deleteFile(Object requestor, VirtualFile vFile) {
        // A missing file passes and a non-empty folder fails, whereas the IDE deletes a folder
        // with its contents.
        io(() -> Files.deleteIfExists(Path.of(vFile.getPath())));
    }

    @Override
    public void moveFile(Object requestor, VirtualFile vFile, VirtualFile newParent) {
        io(() -> Files.move(Path.of(vFile.getPath()), Path.of(newParent.getPath(), vFile.getName())));
    }

    @Override
    public void renameFile(Object requestor, VirtualFile vFile, String newName) {
        io(() -> Files.move(Path.of(vFile.getPath()), Path.of(vFile.getPath()).resolveSibling(newName)));
    }

    @Override
    public VirtualFile createChildFile(Object requestor, VirtualFile vDir, String fileName) {
        File file = new File(vDir.getPath(), fileName);
        io(() -> Files.createFile(file.toPath()));
        return new DiskFile(file);
    }

    @Override
    public VirtualFile createChildDirectory(Object requestor, VirtualFile vDir, String dirName) {
        File dir = new File(vDir.getPath(), dirName);
        io(() -> Files.createDirectory(dir.toPath()));
        return new DiskFile(dir);
    }

    @Override
    public VirtualFile copyFile(Object requestor, VirtualFile virtualFile, VirtualFile newParent, String copyName) {
        File copy = new File(newParent.getPath(), copyName);
        io(() -> Files.copy(Path.of(virtualFile.getPath()), copy.toPath()));
        return new DiskFile(copy);
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    private interface IoAction {
        Object run() throws IOException;
    }

    /**
     * Failures surface as UncheckedIOException, where the IDE's file system throws the checked
     * IOException.
     */
    private static <T> T io(IoAction action) {
        try {
            @SuppressWarnings("unchecked") T result = (T) action.run();
            return result;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static final class DiskFile extends VirtualFile {
        private final File file;

        DiskFile(File file) {
            this.file = file;
        }

        public String getName() { return file.getName(); }
        public VirtualFileSystem getFileSystem() { return instance; }
        public String getPath() { return file.getPath().replace(File.separatorChar, '/'); }
        public boolean isWritable() { return file.canWrite(); }
        public boolean isDirectory() { return file.isDirectory(); }
        public boolean isValid() { return file.exists(); }
        public VirtualFile getParent() { return file.getParentFile() == null ? null : new DiskFile(file.getParentFile()); }
        public long getTimeStamp() { return file.lastModified(); }
        public long getLength() { return file.length(); }
        /**
         * The callback runs at once on the calling thread even for an asynchronous refresh, unlike
         * the IDE.
         */
        public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) { if (postRunnable != null) postRunnable.run(); }
        public byte[] contentsToByteArray() { return io(() -> Files.readAllBytes(file.toPath())); }
        public InputStream getInputStream() { return io(() -> Files.newInputStream(file.toPath())); }

        /**
         * Both stamps are ignored; the IDE sets the written file's time stamp from newTimeStamp
         * unless it is -1.
         */
        public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) {
            return io(() -> Files.newOutputStream(file.toPath()));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DiskFile && ((DiskFile) o).file.equals(file);
        }

        @Override
        public int hashCode() {
            return file.hashCode();
        }

        public VirtualFile[] getChildren() {
            File[] children = file.listFiles();
            return children == null ? new VirtualFile[0] : Arrays.stream(children).map(DiskFile::new).toArray(VirtualFile[]::new);
        }
    }
}
