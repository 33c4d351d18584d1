package io.ktor.ide.actions.routes

import io.ktor.ide.KtorStarterBundle

/** The inline-route intention's text. */
val INLINE_ROUTE: String get() = KtorStarterBundle.message("ktor.inline.route.intention.text")

/** The comment under the extract-route dialog's name field. */
val EXTRACT_ROUTE: String get() = KtorStarterBundle.message("ktor.extract.route.text")
