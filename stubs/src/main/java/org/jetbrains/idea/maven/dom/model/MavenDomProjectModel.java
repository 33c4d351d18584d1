// Stand-in for the IDE's model of a pom: its XML elements.
package org.jetbrains.idea.maven.dom.model;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class MavenDomProjectModel {
    private final Element root;

    public MavenDomProjectModel(Element root) {
        this.root = root;
    }

    /** The elements at [path] (names joined by '/') under the pom's project element. */
    public List<Element> findElements(String path) {
        List<Element> elements = List.of(root);
        for (String name : path.split("/")) {
            List<Element> next = new ArrayList<>();
            for (Element element : elements) {
                for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child instanceof Element && name.equals(child.getNodeName())) next.add((Element) child);
                }
            }
            elements = next;
        }
        return elements;
    }

    /** The text of [element]'s child [name]; null if none. */
    public static String childText(Element element, String name) {
        List<Element> children = new MavenDomProjectModel(element).findElements(name);
        return children.isEmpty() ? null : children.get(0).getTextContent().trim();
    }
}
