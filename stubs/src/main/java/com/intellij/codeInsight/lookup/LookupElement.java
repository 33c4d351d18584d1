// Stand-in for the IDE's lookup item: its lookup string(s), the object it stands for, how it is shown, user data that
// travels with it, and what accepting it does after the lookup string is inserted (nothing, unless overridden).
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.Set;

public abstract class LookupElement extends UserDataHolderBase {
    public abstract String getLookupString();

    public Object getObject() {
        return this;
    }

    /** The strings that the typed prefix may match: the lookup string, unless more are given. */
    public Set<String> getAllLookupStrings() {
        return Set.of(getLookupString());
    }

    /** Shows the item: its lookup string, unless overridden. */
    public void renderElement(LookupElementPresentation presentation) {
        presentation.setItemText(getLookupString());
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
