// Stand-in for the markdown plugin's HTML helpers: code fences are rendered as the markdown library renders them.
package org.intellij.plugins.markdown.ui.preview.html

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.flavours.commonmark.CommonMarkFlavourDescriptor
import org.intellij.markdown.html.GeneratingProvider
import org.intellij.markdown.parser.LinkMap

object MarkdownUtil {
    fun createCodeFenceProvider(
        project: Project?,
        file: VirtualFile?,
        cacheCollector: MarkdownCodeFencePluginCacheCollector?
    ): GeneratingProvider = CommonMarkFlavourDescriptor().createHtmlGeneratingProviders(LinkMap(emptyMap()), null)
        .getValue(MarkdownElementTypes.CODE_FENCE)
}
