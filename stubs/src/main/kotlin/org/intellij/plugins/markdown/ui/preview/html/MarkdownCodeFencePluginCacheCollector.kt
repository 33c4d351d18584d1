// Stand-in for the markdown plugin's cache of the code fences rendered for one file.
package org.intellij.plugins.markdown.ui.preview.html

import com.intellij.openapi.vfs.VirtualFile

class MarkdownCodeFencePluginCacheCollector(file: VirtualFile)
