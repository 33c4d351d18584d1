// Stand-in for the Kotlin debugger's position manager. Mapping Kotlin code to and from bytecode is the Kotlin
// plugin's own work, out of reach here: it answers one Kotlin frame over the descriptor it is handed, a line's
// locations from JDI, and nothing else.
package org.jetbrains.kotlin.idea.debugger

import com.intellij.debugger.MultiRequestPositionManager
import com.intellij.debugger.SourcePosition
import com.intellij.debugger.engine.DebugProcess
import com.intellij.debugger.engine.PositionManagerWithMultipleStackFrames
import com.intellij.debugger.engine.evaluation.EvaluationContext
import com.intellij.debugger.jdi.StackFrameProxyImpl
import com.intellij.debugger.requests.ClassPrepareRequestor
import com.intellij.debugger.ui.impl.watch.StackFrameDescriptorImpl
import com.intellij.util.ThreeState
import com.intellij.xdebugger.frame.XStackFrame
import com.sun.jdi.Location
import com.sun.jdi.ReferenceType
import com.sun.jdi.request.ClassPrepareRequest
import org.jetbrains.kotlin.idea.debugger.core.stackFrame.KotlinStackFrame

class KotlinPositionManager(debugProcess: DebugProcess) :
    MultiRequestPositionManager, PositionManagerWithMultipleStackFrames {

    override fun getSourcePosition(location: Location?): SourcePosition? = null

    override fun getAllClasses(classPosition: SourcePosition): MutableList<ReferenceType> = mutableListOf()

    override fun locationsOfLine(type: ReferenceType, position: SourcePosition): MutableList<Location> =
        type.locationsOfLine(position.line + 1)

    override fun createPrepareRequest(requestor: ClassPrepareRequestor, position: SourcePosition): ClassPrepareRequest? = null

    override fun createPrepareRequests(requestor: ClassPrepareRequestor, position: SourcePosition): MutableList<ClassPrepareRequest> =
        mutableListOf()

    override fun evaluateCondition(
        context: EvaluationContext,
        frame: StackFrameProxyImpl,
        location: Location,
        expression: String
    ): ThreeState = ThreeState.UNSURE

    override fun createStackFrames(descriptor: StackFrameDescriptorImpl): List<XStackFrame> =
        listOf(KotlinStackFrame(descriptor))
}
