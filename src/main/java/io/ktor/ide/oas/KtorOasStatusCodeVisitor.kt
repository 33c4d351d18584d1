/*
 * Recognizes HttpStatusCode constants used as arguments. The type check matches
 * io.ktor.http.HttpStatusCode, and a reference such as HttpStatusCode.NotFound is turned into a
 * status code through its resolved name.
 */
package io.ktor.ide.oas

import com.intellij.psi.PsiType
import io.ktor.ide.isEqualTo
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.startsWithQualified

internal class KtorOasStatusCodeVisitor : KtorConstParameterVisitor<HttpStatusCode>() {
    override fun PsiType?.isConstArgumentType(): Boolean {
        return isEqualTo("io.ktor.http.HttpStatusCode")
    }

    override fun UQualifiedReferenceExpression.getConstArgument(): HttpStatusCode? {
        // Any receiver that does not start with HttpStatusCode gives null.
        if (receiver.startsWithQualified("HttpStatusCode").not()) return null
        return getStatusCodeByNameOrNull(resolvedName)
    }
}
