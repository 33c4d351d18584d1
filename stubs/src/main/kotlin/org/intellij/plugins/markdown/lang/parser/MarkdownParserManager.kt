// Stand-in for the markdown plugin's parser setup: it parses GitHub-flavoured markdown.
package org.intellij.plugins.markdown.lang.parser

import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor

object MarkdownParserManager {
    val FLAVOUR = GFMFlavourDescriptor()
}
