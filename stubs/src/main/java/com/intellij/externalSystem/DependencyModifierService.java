// Stand-in for the IDE's build-file dependency editor of a project: it reads the dependencies declared in a module's
// build file (build.gradle.kts, build.gradle or pom.xml in its folder) and writes dependencies and repositories there:
// added, removed or updated in place.
package com.intellij.externalSystem;

import com.intellij.buildsystem.model.DeclaredDependency;
import com.intellij.buildsystem.model.unified.UnifiedCoordinates;
import com.intellij.buildsystem.model.unified.UnifiedDependency;
import com.intellij.buildsystem.model.unified.UnifiedDependencyRepository;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edits a module's build file as plain text: the first of build.gradle.kts, build.gradle or
 * pom.xml found in the module folder is read with regular expressions and rewritten whole. The IDE
 * service instead hands each change to the build system's registered dependency modifier. Gradle
 * lines go first in the top-level dependencies or repositories block, and Maven entries go at the
 * end of the project's list, after any dependencyManagement.
 */
public final class DependencyModifierService {
    private static final Map<Project, DependencyModifierService> instances = new WeakHashMap<>();
    private static final List<String> BUILD_FILES = List.of("build.gradle.kts", "build.gradle", "pom.xml");
    /** {@code configuration("group:artifact:version")}, or {@code configuration 'group:artifact'} with no version. */
    private static final Pattern GRADLE_DEPENDENCY =
        Pattern.compile("(\\w+)\\s*\\(?\\s*[\"']([\\w.\\-]+):([\\w.\\-]+)(?::([^\"'\\s]+))?[\"']");
    private static final Pattern MAVEN_DEPENDENCY = Pattern.compile("<dependency>(.*?)</dependency>", Pattern.DOTALL);

    public static synchronized DependencyModifierService getInstance(Project project) {
        return instances.computeIfAbsent(project, p -> new DependencyModifierService());
    }

    /** The module's build file, or null when its folder holds none. */
    private static File buildFile(Module module) {
        return BUILD_FILES.stream().map(name -> new File(module.getDir(), name)).filter(File::isFile).findFirst().orElse(null);
    }

    private static String read(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void write(File file, String text) {
        try {
            Files.writeString(file.toPath(), text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String tag(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + ">\\s*([^<]*?)\\s*</" + name + ">").matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Gradle entries are matched anywhere in the file by GRADLE_DEPENDENCY, and group 1, the
     * configuration name, becomes the scope. Maven entries take their groupId, artifactId, version
     * and scope tags from each dependency element.
     */
    public List<DeclaredDependency> declaredDependencies(Module module) {
        File file = buildFile(module);
        List<DeclaredDependency> result = new ArrayList<>();
        if (file == null) return result;
        String text = read(file);
        if (file.getName().equals("pom.xml")) {
            for (Matcher m = MAVEN_DEPENDENCY.matcher(text); m.find(); ) {
                String xml = m.group(1);
                result.add(new DeclaredDependency(
                    new UnifiedDependency(tag(xml, "groupId"), tag(xml, "artifactId"), tag(xml, "version"), tag(xml, "scope"))));
            }
        } else {
            for (Matcher m = GRADLE_DEPENDENCY.matcher(text); m.find(); ) {
                result.add(new DeclaredDependency(new UnifiedDependency(m.group(2), m.group(3), m.group(4), m.group(1))));
            }
        }
        return result;
    }

    /** Writes the dependency into the module's build file, in its configuration (Maven: no scope for implementation). */
    public void addDependency(Module module, UnifiedDependency dependency) {
        File file = buildFile(module);
        UnifiedCoordinates c = dependency.getCoordinates();
        String scope = dependency.getScope();
        if (file.getName().equals("pom.xml")) {
            String xml = "<dependency>\n<groupId>" + c.getGroupId() + "</groupId>\n<artifactId>" + c.getArtifactId() + "</artifactId>\n"
                + (c.getVersion() == null ? "" : "<version>" + c.getVersion() + "</version>\n")
                + (scope == null || scope.equals("implementation") ? "" : "<scope>" + scope + "</scope>\n") + "</dependency>\n";
            write(file, addToMavenList(read(file), "dependencies", xml));
        } else {
            String coordinates = c.getGroupId() + ":" + c.getArtifactId() + (c.getVersion() == null ? "" : ":" + c.getVersion());
            String line = file.getName().endsWith(".kts") ? scope + "(\"" + coordinates + "\")" : scope + " \"" + coordinates + "\"";
            write(file, addToGradleBlock(read(file), "dependencies", line));
        }
    }

    /** Removes the dependency on the same group and artifact from the module's build file. */
    public void removeDependency(Module module, UnifiedDependency dependency) {
        File file = buildFile(module);
        UnifiedCoordinates c = dependency.getCoordinates();
        String text = read(file);
        if (file.getName().equals("pom.xml")) {
            for (Matcher m = MAVEN_DEPENDENCY.matcher(text); m.find(); ) {
                if (c.getGroupId().equals(tag(m.group(1), "groupId")) && c.getArtifactId().equals(tag(m.group(1), "artifactId"))) {
                    write(file, text.substring(0, m.start()) + text.substring(m.end()).replaceFirst("^[ \\t]*\\R", ""));
                    return;
                }
            }
        } else {
            String coordinates = Pattern.quote(c.getGroupId() + ":" + c.getArtifactId());
            write(file, text.replaceFirst("(?m)^[ \\t]*\\w+\\s*\\(?\\s*[\"']" + coordinates + "(:[^\"'\\s]*)?[\"']\\)?[ \\t]*\\R?", ""));
        }
    }

    public void updateDependency(Module module, UnifiedDependency oldDependency, UnifiedDependency newDependency) {
        removeDependency(module, oldDependency);
        addDependency(module, newDependency);
    }

    /** Writes the repository into the module's build file, unless its URL is there already. */
    public void addRepository(Module module, UnifiedDependencyRepository repository) {
        File file = buildFile(module);
        String text = read(file);
        if (text.contains(repository.getUrl())) return;
        if (file.getName().equals("pom.xml")) {
            write(file, addToMavenList(text, "repositories",
                "<repository>\n<id>" + repository.getId() + "</id>\n<url>" + repository.getUrl() + "</url>\n</repository>\n"));
        } else {
            String url = "\"" + repository.getUrl() + "\"";
            write(file, addToGradleBlock(text, "repositories", file.getName().endsWith(".kts") ? "maven(" + url + ")" : "maven { url " + url + " }"));
        }
    }

    /** Adds {@code line} first in the top-level block {@code name { }}, or adds that block at the end. */
    private static String addToGradleBlock(String text, String name, String line) {
        Matcher matcher = Pattern.compile("(?m)^" + name + "\\s*\\{").matcher(text);
        if (!matcher.find()) return text + "\n" + name + " {\n    " + line + "\n}\n";
        return text.substring(0, matcher.end()) + "\n    " + line + text.substring(matcher.end());
    }

    /** Adds {@code xml} at the end of the project's list {@code <name>} (after any dependency management), or adds that list. */
    private static String addToMavenList(String text, String name, String xml) {
        int from = Math.max(0, text.indexOf("</dependencyManagement>"));
        int end = text.indexOf("</" + name + ">", from);
        if (end < 0) {
            end = text.lastIndexOf("</project>");
            xml = "<" + name + ">\n" + xml + "</" + name + ">\n";
        }
        return text.substring(0, end) + xml + text.substring(end);
    }
}
