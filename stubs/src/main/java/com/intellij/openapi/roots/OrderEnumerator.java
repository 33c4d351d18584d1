// Stand-in for the IDE's walk over a module's dependencies: here its libraries.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.util.Processor;

public class OrderEnumerator {
    private final Module module;

    private OrderEnumerator(Module module) {
        this.module = module;
    }

    public static OrderEnumerator orderEntries(Module module) {
        return new OrderEnumerator(module);
    }

    /**
     * Each call builds new Library objects from the coordinate strings; the IDE passes the
     * module's registered libraries.
     */
    public void forEachLibrary(Processor<? super Library> processor) {
        for (String coordinates : module.libraries) {
            if (!processor.process(new Library(coordinates))) return;
        }
    }
}
