package io.ktor.ide.kotlin.debug.stacktrace

import com.intellij.debugger.PositionManager
import com.intellij.debugger.PositionManagerFactory
import com.intellij.debugger.engine.DebugProcess
import org.jetbrains.kotlin.idea.debugger.KotlinPositionManager

/**
 * The debugger's position manager for a debug process: Ktor's, over the Kotlin position manager of the same
 * process.
 */
class KtorPositionManagerFactory : PositionManagerFactory() {
    override fun createPositionManager(process: DebugProcess): PositionManager =
        KtorPositionManager(KotlinPositionManager(process))
}
