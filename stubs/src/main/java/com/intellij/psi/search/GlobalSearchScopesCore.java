// Stand-in for the IDE's scope factory: the project's test sources are the files under a `test` folder of a
// module's `src` folder.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

public final class GlobalSearchScopesCore {
    public static GlobalSearchScope projectTestScope(Project project) {
        GlobalSearchScope projectScope = GlobalSearchScope.projectScope(project);
        return projectScope.intersectWith(new GlobalSearchScope(project) {
            @Override
            public boolean contains(com.intellij.openapi.vfs.VirtualFile file) {
                return file.getPath().contains("/src/test/");
            }
        });
    }
}
