// Stand-in for the IDE's structural search pattern context: which kind of code a pattern is read as.
package com.intellij.structuralsearch

class PatternContext(id: String)
