// Stand-in for the markdown plugin's cache of the code fences rendered for one file: it holds the file.
package org.intellij.plugins.markdown.ui.preview.html

import com.intellij.openapi.vfs.VirtualFile

class MarkdownCodeFencePluginCacheCollector(val file: VirtualFile)
