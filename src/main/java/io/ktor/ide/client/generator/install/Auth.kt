/*
 * Generates the Ktor client install(Auth) call for one of three fixed credential schemes. Each
 * object supplies a source snippet, and build hands it to ktCallExpression to become the install
 * lambda body. The shared imports cover both the plugin package and its providers package.
 */
package io.ktor.ide.client.generator.install

import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtPsiFactory

sealed class Auth : InstallBlock("Auth") {
    override val imports = setOf("io.ktor.client.plugins.auth.*", "io.ktor.client.plugins.auth.providers.*")

    abstract val credentialBlock: String

    override fun build(ktPsiFactory: KtPsiFactory): KtElement =
        ktCallExpression(ktPsiFactory, credentialBlock)

    data object Basic : Auth() {
        // trimIndent strips the common leading indentation, so the snippet reaches the lambda body
        // as plain source. The credentials are fixed sample values.
        override val credentialBlock: String = """
            basic {
              credentials {
                  BasicAuthCredentials(username = "exampleuser", password = "foobar")
              }
            }
        """.trimIndent()
    }

    data object Digest : Auth() {
        override val credentialBlock: String = """
            digest {
                credentials {
                    DigestAuthCredentials(username = "exampleuser", password = "foobar")
                }
            }
        """.trimIndent()
    }

    data object Bearer : Auth() {
        override val credentialBlock: String = """
            bearer {
                loadTokens {
                    BearerTokens("abc123", "xyz111")
                }
            }
        """.trimIndent()
    }
}
