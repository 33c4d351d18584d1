// Stand-in for the IDE's XML loader: JDOM parses the stream.
package com.intellij.openapi.util;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import java.io.IOException;
import java.io.InputStream;

public final class JDOMUtil {
    public static Element load(InputStream stream) throws JDOMException, IOException {
        return new SAXBuilder().build(stream).getRootElement();
    }
}
