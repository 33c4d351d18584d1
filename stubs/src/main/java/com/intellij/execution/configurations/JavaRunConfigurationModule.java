// Stand-in for the IDE's module of a Java run configuration: the module chosen, and the classes found from it.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionBundle;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collection;
import java.util.List;

public class JavaRunConfigurationModule {
    private final Project project;
    private Module module;

    public JavaRunConfigurationModule(Project project, boolean classesInLibraries) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    public Module getModule() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    /** The module's files and libraries; the whole project's without a module. */
    public GlobalSearchScope getSearchScope() {
        return module == null ? GlobalSearchScope.allScope(project) : module.getModuleContentWithDependenciesScope();
    }

    public PsiClass findClass(String qualifiedName) {
        if (qualifiedName == null || qualifiedName.isEmpty()) return null;
        return JavaPsiFacade.getInstance(project).findClass(qualifiedName, getSearchScope());
    }

    /** The class, or an error with [expectedClassMessage] when none is named, or one naming the class not found. */
    public PsiClass checkModuleAndClassName(String className, String expectedClassMessage) throws RuntimeConfigurationException {
        if (className == null || className.isEmpty()) throw new RuntimeConfigurationException(expectedClassMessage);
        PsiClass psiClass = findClass(className);
        if (psiClass == null) {
            throw new RuntimeConfigurationException(ExecutionBundle.message("class.not.found.in.module.error.message", className,
                    module == null ? project.getName() : module.getName()));
        }
        return psiClass;
    }

    /** The module that holds the class, if any. */
    public static Collection<Module> getModulesForClass(Project project, String className) {
        PsiClass psiClass = JavaPsiFacade.getInstance(project).findClass(className, GlobalSearchScope.projectScope(project));
        Module module = psiClass == null ? null : ModuleUtilCore.findModuleForPsiElement(psiClass);
        return module == null ? List.of() : List.of(module);
    }
}
