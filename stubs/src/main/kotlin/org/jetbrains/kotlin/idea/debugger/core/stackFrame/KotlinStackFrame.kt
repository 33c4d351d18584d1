// Stand-in for the Kotlin debugger's stack frame over a frame descriptor: its position is the descriptor's.
package org.jetbrains.kotlin.idea.debugger.core.stackFrame

import com.intellij.debugger.ui.impl.watch.StackFrameDescriptorImpl
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XStackFrame

class KotlinStackFrame(val descriptor: StackFrameDescriptorImpl) : XStackFrame() {
    override fun getSourcePosition(): XSourcePosition? =
        descriptor.sourcePosition?.let { XSourcePosition(it.file.virtualFile, it.line) }
}
