// Stand-in for the IDE's change of a module's roots: the change is made to the module's settings at once.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;

import java.util.function.Consumer;

public final class ModuleRootModificationUtil {
    public static void updateModel(Module module, Consumer<? super ModifiableRootModel> task) {
        task.accept(new ModifiableRootModel(module));
        ProjectRootManager.getInstance(module.getProject()).incModificationCount();
    }
}
