/*
 * Sealed base for request sections that gather KotlinClientParameter values and report them back
 * through parameters().
 */
package io.ktor.ide.client.generator.section.parameter

import com.intellij.microservices.client.generator.utils.KotlinClientParameter
import io.ktor.ide.client.generator.section.Section

sealed class ParameterSection : Section() {
    abstract fun parameters(): Set<KotlinClientParameter>
    abstract fun addParameter(kotlinParameter: KotlinClientParameter)
}
