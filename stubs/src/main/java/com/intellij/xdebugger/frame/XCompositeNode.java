// Stand-in for the IDE debugger's tree node that a frame's children are added to.
package com.intellij.xdebugger.frame;

public interface XCompositeNode {
}
