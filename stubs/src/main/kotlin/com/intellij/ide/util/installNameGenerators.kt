// Stand-in for the IDE's project-name suggestions: no name generators are registered with the stand-in host.
package com.intellij.ide.util

import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.ui.dsl.builder.Row

/** Nothing to add: the host has no name generators for [builderId]. */
@Suppress("UNUSED_PARAMETER")
fun Row.installNameGenerators(builderId: String?, nameProperty: GraphProperty<String>) {
}
