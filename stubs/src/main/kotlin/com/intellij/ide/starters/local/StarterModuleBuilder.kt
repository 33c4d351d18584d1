// Stand-in for the IDE's starter module builder: the import of a generated module's build.
package com.intellij.ide.starters.local

import com.intellij.openapi.module.Module

class StarterModuleBuilder {
    companion object {
        /** The stand-in host reads a module's build file when it opens the project; here the import is reported. */
        fun importModule(module: Module) {
            println("Import module ${module.name}: its build file is read when the project is next opened")
        }
    }
}
