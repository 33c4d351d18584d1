/*
 * Checks how KtorVersionModel.parseVersion reads version texts and how the parsed versions order.
 */
package io.ktor.ide.utils

import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class KtorVersionModelTest {
    private fun v(text: String) = KtorVersionModel.parseVersion(text)!!

    @Test
    fun `versions order by their numbers and a release ranks above its pre-releases`() {
        val ordered = listOf("1.6.8", "2.0.0-beta-1", "2.0.0-beta-2", "2.0.0-rc-1", "2.0.0", "2.0.1", "2.10.0", "3.0.0")
        // Sorting the reversed list must restore it. Parts compare as numbers, so 2.10.0 follows
        // 2.0.1, and beta-1, beta-2 and rc-1 precede the 2.0.0 release.
        assertEquals(ordered, ordered.reversed().map(::v).sorted().map { it.toString() })
        assertEquals(v("2.3"), v("2.3.0"))
        assertEquals(KtorVersionSuffix.Kind.BETA, v("3.0.0-beta-1").suffix.kind)
        assertEquals(KtorVersionSuffix.Kind.Release, v("3.0.0").suffix.kind)
        assertEquals(3, v("3.0.0-beta-1").major)
    }

    @Test
    fun `a text that is no version gives null`() {
        assertNull(KtorVersionModel.parseVersion("latest"))
        // A single number is not enough to make a version.
        assertNull(KtorVersionModel.parseVersion("3"))
        assertNull(KtorVersionModel.parseVersion(""))
    }
}
