// Stand-in for the IDE's lookup item decorator: its delegate's item (lookup string, object, user data), with
// another insert handler where one is given.
package com.intellij.codeInsight.lookup

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.openapi.util.Key

open class LookupElementDecorator<T : LookupElement> protected constructor(private val delegate: T) : LookupElement() {
    private var insertHandler: InsertHandler<in LookupElementDecorator<T>>? = null

    override fun getLookupString(): String = delegate.lookupString

    override fun getObject(): Any = delegate.`object`

    override fun <V> getCopyableUserData(key: Key<V>): V? = super.getCopyableUserData(key) ?: delegate.getCopyableUserData(key)

    override fun handleInsert(context: InsertionContext) {
        insertHandler?.handleInsert(context, this) ?: delegate.handleInsert(context)
    }

    companion object {
        fun <T : LookupElement> withInsertHandler(element: T, insertHandler: InsertHandler<in LookupElementDecorator<T>>) =
            LookupElementDecorator(element).also { it.insertHandler = insertHandler }
    }
}
