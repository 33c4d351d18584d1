/*
 * Derives Maven-style artifact and group names from a project name and a company website by
 * splitting text and rejoining the pieces.
 */
package io.ktor.ide.initializr.settings

fun calculateMavenName(projectName: String): String {
    // "My Ktor_app" becomes "my-ktor-app".
    val regex = Regex("[^A-Za-z0-9]|-|_")
    // Runs of separators leave empty pieces, which are dropped so no doubled hyphens appear.
    return projectName.split(regex).filter(String::isNotEmpty).map(String::lowercase).joinToString("-")
}

/**
 * "ktor.io" becomes "io.ktor".
 */
fun calculateGroupName(companyWebsite: String): String {
    return companyWebsite.split(".").reversed().joinToString(".")
}
