/*
 * Yields a bodiless install(HttpCookies) call through InstallBlock's default build.
 */
package io.ktor.ide.client.generator.install

data object Cookie : InstallBlock("HttpCookies") {
    override val imports = setOf("io.ktor.client.plugins.cookies.*")
}
