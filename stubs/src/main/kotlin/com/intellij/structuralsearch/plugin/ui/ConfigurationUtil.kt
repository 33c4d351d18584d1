// Stand-in for the IDE's reader of structural search configurations from XML: a `<replaceConfiguration>` or
// `<searchConfiguration>` element with the search pattern in `text`, the replacement in `replacement`, and
// `caseInsensitive="true"` for a search that ignores case.
package com.intellij.structuralsearch.plugin.ui

import com.intellij.structuralsearch.plugin.replace.ui.ReplaceConfiguration
import org.xml.sax.InputSource
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory

object ConfigurationUtil {
    @JvmStatic
    fun fromXml(xml: String): Configuration {
        val element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(xml))).documentElement
        val search = SearchConfiguration().apply {
            matchOptions.fillSearchCriteria(element.getAttribute("text"))
            matchOptions.isCaseSensitiveMatch = element.getAttribute("caseInsensitive") != "true"
        }
        if (element.tagName == "searchConfiguration") return search
        return ReplaceConfiguration(search).apply { replaceOptions.replacement = element.getAttribute("replacement") }
    }
}
