// Stand-in for the IDE's marker of code that needs the read lock (read actions run directly here).
package com.intellij.util.concurrency.annotations;

public @interface RequiresReadLock {
}
