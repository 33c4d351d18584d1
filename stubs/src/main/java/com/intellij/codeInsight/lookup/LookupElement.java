// Stand-in for the IDE's lookup item: its lookup string, the object it stands for, user data that travels with
// it, and what accepting it does after the lookup string is inserted (nothing, unless overridden).
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;

public abstract class LookupElement extends UserDataHolderBase {
    public abstract String getLookupString();

    public Object getObject() {
        return this;
    }

    public void handleInsert(InsertionContext context) {
    }

    public <T> T getCopyableUserData(Key<T> key) {
        return getUserData(key);
    }

    public <T> void putCopyableUserData(Key<T> key, T value) {
        putUserData(key, value);
    }

    @Override
    public String toString() {
        return getLookupString();
    }
}
