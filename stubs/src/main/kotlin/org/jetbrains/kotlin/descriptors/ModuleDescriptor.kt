// Stand-in for the Kotlin compiler's module descriptor: a module, whose classes and its dependencies' the class finder
// finds.
package org.jetbrains.kotlin.descriptors

import com.intellij.openapi.module.Module
import com.intellij.psi.JavaPsiFacade
import org.jetbrains.kotlin.name.ClassId

class ModuleDescriptor(val module: Module)

/** The class [classId] as the module and its libraries hold it; null when it does not resolve. */
fun ModuleDescriptor.findClassAcrossModuleDependencies(classId: ClassId): ClassDescriptor? =
    JavaPsiFacade.getInstance(module.project)
        .findClass(classId.asSingleFqName().asString(), module.getModuleWithDependenciesAndLibrariesScope(true))
        ?.let(::ClassDescriptor)
