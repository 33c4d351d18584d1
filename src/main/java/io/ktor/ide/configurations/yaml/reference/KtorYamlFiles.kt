package io.ktor.ide.configurations.yaml.reference

import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.patterns.PatternCondition
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import io.ktor.ide.hasKtorServerLibrary
import org.jetbrains.yaml.psi.YAMLFile

/**
 * The file Ktor reads its configuration from.
 */
private const val APPLICATION_YAML_NAME = "application.yaml"

/**
 * A Ktor YAML file: an application.yaml whose module has the Ktor server library, the same gate as the key
 * manager's, so Ktor completion (which stops other completion) stays out of other projects.
 */
val YAMLFile.isKtorYamlFile: Boolean
    get() = name == APPLICATION_YAML_NAME && ModuleUtilCore.findModuleForPsiElement(this).hasKtorServerLibrary()

val PsiElement.isInsideKtorYamlFile: Boolean
    get() = (containingFile as? YAMLFile)?.isKtorYamlFile == true

/**
 * Admits a Ktor YAML file and the elements inside one.
 */
val APPLICATION_YAML_CONDITION: PatternCondition<PsiElement> = object : PatternCondition<PsiElement>("ktorApplicationYaml") {
    override fun accepts(t: PsiElement, context: ProcessingContext?): Boolean = t.isInsideKtorYamlFile
}
