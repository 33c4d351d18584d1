// Stand-in for the IDE debugger's position-manager factory extension: one position manager per debug process.
package com.intellij.debugger;

import com.intellij.debugger.engine.DebugProcess;

public abstract class PositionManagerFactory {
    public abstract PositionManager createPositionManager(DebugProcess process);
}
