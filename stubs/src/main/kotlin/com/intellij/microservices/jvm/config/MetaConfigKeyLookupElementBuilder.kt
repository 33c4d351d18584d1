// Stand-in for the IDE's lookup item builder of configuration keys: the key's name (or the given lookup string)
// for the key.
package com.intellij.microservices.jvm.config

import com.intellij.codeInsight.lookup.LookupElementBuilder

object MetaConfigKeyLookupElementBuilder {
    fun create(key: MetaConfigKey, lookupString: String?): LookupElementBuilder = LookupElementBuilder.create(key, lookupString ?: key.name)
}
