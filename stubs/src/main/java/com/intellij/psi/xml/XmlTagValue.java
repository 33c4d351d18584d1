// Stand-in for the IDE's text value of an XML tag.
package com.intellij.psi.xml;

public class XmlTagValue {
    private final String text;

    public XmlTagValue(String text) {
        this.text = text;
    }

    public String getTrimmedText() {
        return text.trim();
    }
}
