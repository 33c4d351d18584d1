// Stand-in for the IDE's XML tag: its text value.
package com.intellij.psi.xml;

public class XmlTag {
    private final XmlTagValue value;

    public XmlTag(String text) {
        value = new XmlTagValue(text);
    }

    public XmlTagValue getValue() {
        return value;
    }
}
