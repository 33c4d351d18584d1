// Stand-in for the IDE's listener of virtual file changes: a type only, as the plugin only passes it on.
package com.intellij.openapi.vfs;

public interface VirtualFileListener {
}
