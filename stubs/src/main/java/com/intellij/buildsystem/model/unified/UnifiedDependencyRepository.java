// Stand-in for the IDE's build-system-neutral repository: its id, name and URL.
package com.intellij.buildsystem.model.unified;

public class UnifiedDependencyRepository {
    private final String id;
    private final String url;

    public UnifiedDependencyRepository(String id, String name, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
