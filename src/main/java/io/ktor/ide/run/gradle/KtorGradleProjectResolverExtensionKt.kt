/*
 * Declares the shared key that carries a module's Ktor main class name.
 */
@file:JvmName("KtorGradleProjectResolverExtensionKt")

package io.ktor.ide.run.gradle

import com.intellij.openapi.util.Key

val KTOR_MAIN_CLASS_NAME_KEY = Key.create<String>("KTOR_MAIN_CLASS_NAME")
