// Stand-in for the IDE's node of imported project data: its key, data and child nodes, with user data that is
// copied along with the node.
package com.intellij.openapi.externalSystem.model

import com.intellij.openapi.util.UserDataHolderBase

class DataNode<T>(val key: Key<T>, val data: T) {
    val children = mutableListOf<DataNode<*>>()
    private val copyableUserData = UserDataHolderBase()

    fun <U> getCopyableUserData(key: com.intellij.openapi.util.Key<U>): U? = copyableUserData.getUserData(key)

    fun <U> putCopyableUserData(key: com.intellij.openapi.util.Key<U>, value: U?) = copyableUserData.putUserData(key, value)
}
