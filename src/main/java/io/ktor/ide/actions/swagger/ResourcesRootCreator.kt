/*
 * Creates a resources directory under a content root on demand and registers it as a Java resource
 * root of the module, returning the new directory.
 */
package io.ktor.ide.actions.swagger

import com.intellij.openapi.module.Module
import com.intellij.openapi.roots.ModuleRootModificationUtil
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.jps.model.java.JavaResourceRootType

internal class ResourcesRootCreator(
    private val contentRoot: VirtualFile,
    private val requestor: KtorGenerateOpenApiAction.Companion,
    private val resourcesDirName: String,
    private val module: Module
) : () -> VirtualFile {
    override fun invoke(): VirtualFile {
        // The requestor is passed along as the source of the resulting file-system event.
        val resourcesDir = contentRoot.createChildDirectory(requestor, resourcesDirName)

        ModuleRootModificationUtil.updateModel(module) {
            // single() throws unless the module has exactly one content entry.
            it.contentEntries.single().addSourceFolder(resourcesDir, JavaResourceRootType.RESOURCE)
        }

        return resourcesDir
    }
}
