// Stand-in for the IDE's class lookup: the classes of the Kotlin stand-in trees in the scope, by qualified name.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.uast.UClass;
import org.jetbrains.uast.UFile;
import org.jetbrains.uast.UastUtilsKt;

public final class JavaPsiFacade {
    private final Project project;

    private JavaPsiFacade(Project project) {
        this.project = project;
    }

    public static JavaPsiFacade getInstance(Project project) {
        return new JavaPsiFacade(project);
    }

    public PsiClass findClass(String qualifiedName, GlobalSearchScope scope) {
        for (PsiFile file : PsiManager.getInstance(project).findFiles(scope)) {
            if (!(UastUtilsKt.toUElement(file) instanceof UFile uFile)) continue;
            for (UClass uClass : uFile.getClasses()) if (qualifiedName.equals(uClass.getQualifiedName())) return uClass;
        }
        return null;
    }
}
