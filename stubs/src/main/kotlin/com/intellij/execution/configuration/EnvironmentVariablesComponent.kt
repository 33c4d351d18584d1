// Stand-in for the IDE's environment variables of a run configuration, kept as <envs><env name value/></envs>.
package com.intellij.execution.configuration

import org.jdom.Element

object EnvironmentVariablesComponent {
    fun readExternal(element: Element, envs: MutableMap<String, String>) {
        element.getChild("envs")?.getChildren("env")?.forEach {
            (it as Element).let { env -> envs[env.getAttributeValue("name")] = env.getAttributeValue("value") }
        }
    }

    fun writeExternal(element: Element, envs: Map<String, String>) {
        if (envs.isEmpty()) return
        element.addContent(Element("envs").apply {
            envs.forEach { (name, value) -> addContent(Element("env").setAttribute("name", name).setAttribute("value", value)) }
        })
    }
}
