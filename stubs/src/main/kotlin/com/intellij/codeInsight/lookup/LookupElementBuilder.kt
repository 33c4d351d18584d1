// Stand-in for the IDE's lookup item builder: a lookup string for an object.
package com.intellij.codeInsight.lookup

class LookupElementBuilder private constructor(private val `object`: Any, private val lookupString: String) : LookupElement() {
    override fun getLookupString() = lookupString

    override fun getObject() = `object`

    companion object {
        fun create(lookupString: String) = LookupElementBuilder(lookupString, lookupString)

        fun create(`object`: Any, lookupString: String) = LookupElementBuilder(`object`, lookupString)
    }
}
