/*
 * Runs one structural search-and-replace pattern over a module's Kotlin files as a migration step.
 * prepare works in two phases. Inside a smart read action it finds every match in the module scope
 * and builds a replacement for each. It then returns a Runnable that applies those prepared
 * replacements, so changes happen only when the caller runs it.
 */
package io.ktor.ide.updates.migration.step

import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.module.Module
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.structuralsearch.JavaStructuralSearchProfile
import com.intellij.structuralsearch.Matcher
import com.intellij.structuralsearch.NoMatchFoundException
import com.intellij.structuralsearch.plugin.replace.ReplacementInfo
import com.intellij.structuralsearch.plugin.replace.impl.Replacer
import com.intellij.structuralsearch.plugin.ui.Configuration
import com.intellij.structuralsearch.plugin.util.CollectingMatchResultSink
import com.intellij.util.SmartList
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.initializr.json.StructuralReplacementDescriptor
import org.jetbrains.kotlin.idea.KotlinFileType

class UpdateDeclarations(structuralReplacementDescriptor: StructuralReplacementDescriptor) : KtorMigrationStep {
    override val name: String = KtorStarterBundle.message("ktor.progress.text.performing.replace", structuralReplacementDescriptor.shortDescription)
    private val configuration: Configuration = structuralReplacementDescriptor.configuration

    override suspend fun prepare(module: Module): Runnable {
        val project = module.project
        // smartReadAction waits until indexing is done, which the search depends on, and runs
        // under a read lock.
        val (replacements, replacer) = smartReadAction(project) {
            // apply changes the descriptor's own match options in place, so each prepare call
            // resets context, file type and scope on that shared configuration.
            val matchOptions = configuration.matchOptions.apply {
                patternContext = JavaStructuralSearchProfile.DEFAULT_CONTEXT
                fileType = KotlinFileType.INSTANCE
                scope = GlobalSearchScope.moduleScope(module)
            }

            val matcher = Matcher(project, matchOptions)
            val sink = CollectingMatchResultSink()
            matcher.findMatches(sink)

            val replacer = Replacer(project, configuration.replaceOptions)

            SmartList<ReplacementInfo>().also {
                for (match in sink.matches) {
                    it.add(replacer.buildReplacement(match))
                }
            } to replacer
        }

        return Runnable {
            for (replacement in replacements) {
                try {
                    replacer.replace(replacement)
                } catch (e: NoMatchFoundException) {
                    continue
                }
            }
        }
    }
}
