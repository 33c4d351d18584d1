// Stand-in for the IDE's insert handler: what accepting a lookup item does after its lookup string is inserted.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement

fun interface InsertHandler<T : LookupElement> {
    fun handleInsert(context: InsertionContext, item: T)
}
