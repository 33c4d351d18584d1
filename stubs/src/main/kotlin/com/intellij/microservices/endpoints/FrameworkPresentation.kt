// Stand-in for the IDE's presentation of a framework in the Endpoints view: its id, title and icon.
package com.intellij.microservices.endpoints

import javax.swing.Icon

data class FrameworkPresentation(val queryTag: String, val title: String, val icon: Icon?)
