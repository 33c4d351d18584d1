// Stand-in for the IDE's environment variables of a run configuration, kept as <envs><env name value/></envs>.
package com.intellij.execution.configuration;

import org.jdom.Element;

import java.util.Map;

public final class EnvironmentVariablesComponent {
    public static void readExternal(Element element, Map<String, String> envs) {
        Element list = element.getChild("envs");
        if (list == null) return;
        for (Object env : list.getChildren("env")) {
            envs.put(((Element) env).getAttributeValue("name"), ((Element) env).getAttributeValue("value"));
        }
    }

    public static void writeExternal(Element element, Map<String, String> envs) {
        if (envs.isEmpty()) return;
        Element list = new Element("envs");
        envs.forEach((name, value) -> list.addContent(new Element("env").setAttribute("name", name).setAttribute("value", value)));
        element.addContent(list);
    }
}
