// Stand-in for the IDE's failure of a structural replacement whose match is gone.
package com.intellij.structuralsearch

class NoMatchFoundException(message: String) : RuntimeException(message)
