// Stand-in for the IDE's PSI manager: the PSI file of a file on disk, one per project and file. A file holds
// the tree that a test registered for it; otherwise a Kotlin file is one leaf with its text (no Kotlin parser),
// a YAML file (.yaml, .yml) is composed into its tree (YAMLFile), and any other file is plain text. Files are
// read again when they change on disk.
package com.intellij.psi;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.kotlin.psi.KtFile;
import org.jetbrains.yaml.psi.YAMLFile;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class PsiManager {
    private static final Map<Project, PsiManager> instances = new WeakHashMap<>();
    private static final Set<String> SKIPPED_DIRS = Set.of(".git", ".gradle", ".idea", "build", "target", "out");
    private final Project project;
    private final Map<String, PsiFile> registered = new LinkedHashMap<>();
    private final Map<String, Object[]> read = new LinkedHashMap<>();

    private PsiManager(Project project) {
        this.project = project;
    }

    public static synchronized PsiManager getInstance(Project project) {
        return instances.computeIfAbsent(project, PsiManager::new);
    }

    /** Makes [file] the tree of its virtual file, as the host's parser would have built it. */
    public void registerFile(PsiFile file) {
        registered.put(file.getVirtualFile().getPath(), file);
    }

    public PsiDirectory findDirectory(VirtualFile file) {
        return file != null && file.isDirectory() ? new PsiDirectory(project, file) : null;
    }

    public synchronized PsiFile findFile(VirtualFile file) {
        if (file == null || file.isDirectory() || !file.isValid()) return null;
        PsiFile tree = registered.get(file.getPath());
        if (tree != null) return tree;
        Object[] entry = read.get(file.getPath());
        long stamp = file.getTimeStamp() * 31 + file.getLength();
        if (entry == null || (long) entry[0] != stamp) {
            entry = new Object[]{stamp, readFile(file)};
            read.put(file.getPath(), entry);
        }
        return (PsiFile) entry[1];
    }

    private PsiFile readFile(VirtualFile file) {
        LeafPsiElement text = new LeafPsiElement(null, new String(file.contentsToByteArray(), StandardCharsets.UTF_8));
        if (file.getName().endsWith(".yaml") || file.getName().endsWith(".yml")) {
            YAMLFile yamlFile = new YAMLFile(project, file.getName(), text.getText());
            yamlFile.setVirtualFile(file);
            return yamlFile;
        }
        if (file.getName().endsWith(".kt")) {
            KtFile ktFile = new KtFile(project, file.getName(), text);
            ktFile.setVirtualFile(file);
            return ktFile;
        }
        PsiFileImpl plain = new PsiFileImpl(project, file.getName(), text);
        plain.setVirtualFile(file);
        return plain;
    }

    /** The PSI files in [scope]: those in the modules' folders on disk and those registered elsewhere. */
    public List<PsiFile> findFiles(GlobalSearchScope scope) {
        List<VirtualFile> files = new ArrayList<>();
        for (Module module : ProjectUtil.getModules(project)) {
            if (module.getDir() != null) collect(module.getDir(), files);
        }
        for (PsiFile file : new ArrayList<>(registered.values())) {
            if (!files.contains(file.getVirtualFile())) files.add(file.getVirtualFile());
        }
        List<PsiFile> result = new ArrayList<>();
        for (VirtualFile file : files) {
            PsiFile psi = scope.contains(file) ? findFile(file) : null;
            if (psi != null && !result.contains(psi)) result.add(psi);
        }
        return result;
    }

    private static void collect(File dir, List<VirtualFile> files) {
        try (var paths = Files.walk(dir.toPath())) {
            paths.filter(Files::isRegularFile)
                    .filter(path -> !isSkipped(dir.toPath().relativize(path)))
                    .forEach(path -> {
                        VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(path.toFile());
                        if (file != null && !files.contains(file)) files.add(file);
                    });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static boolean isSkipped(Path relative) {
        for (Path part : relative) if (SKIPPED_DIRS.contains(part.toString())) return true;
        return false;
    }
}
