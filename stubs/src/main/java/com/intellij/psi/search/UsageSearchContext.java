// Stand-in for the IDE's word-search contexts: only those the plugin names.
package com.intellij.psi.search;

public interface UsageSearchContext {
    short IN_CODE = 1;
}
