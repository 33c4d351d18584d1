// Stand-in for the IDE's YAML configuration key completion: runs its provider where a key is being typed (the
// caret's dummy identifier is a key in the completion copy) in a YAML file that the condition admits.
package com.intellij.microservices.jvm.config.yaml

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.patterns.PatternCondition
import com.intellij.psi.PsiFile
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue

open class ConfigYamlKeyCompletionContributor(
    private val provider: CompletionProvider<CompletionParameters>,
    private val fileCondition: PatternCondition<in PsiFile>,
) : CompletionContributor() {
    override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
        val context = ProcessingContext()
        val file = parameters.originalFile
        if (file is YAMLFile && fileCondition.accepts(file, context) && parameters.position.parent is YAMLKeyValue) {
            provider.addCompletions(parameters, context, result)
        }
    }
}
