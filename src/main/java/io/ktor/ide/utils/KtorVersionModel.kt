/*
 * Parses version strings into comparable models with major, minor and patch numbers plus a suffix.
 * Versions order by their numbers first and then by suffix, so a release ranks above its
 * pre-releases. KtorVersionSuffix classifies and orders the suffix text, and parseVersion splits a
 * string and builds both parts.
 */
package io.ktor.ide.utils

/**
 * The part of a version after its numbers ("beta-1" in "3.0.0-beta-1"); empty for a release.
 */
class KtorVersionSuffix private constructor(val kind: Kind, private val text: String) : Comparable<KtorVersionSuffix> {
    /**
     * A suffix starting with "beta", ignoring case, is BETA, and any other non-empty suffix is
     * Other. In ordering, the kind only decides release versus pre-release.
     */
    enum class Kind { Release, BETA, Other }

    // A release ranks above any pre-release; pre-releases compare by their texts, number parts as numbers.
    override fun compareTo(other: KtorVersionSuffix): Int = when {
        kind == other.kind && kind == Kind.Release -> 0
        kind == Kind.Release -> 1
        other.kind == Kind.Release -> -1
        else -> compareParts(parts(text), parts(other.text))
    }

    override fun equals(other: Any?): Boolean = other is KtorVersionSuffix && text.equals(other.text, ignoreCase = true)

    override fun hashCode(): Int = text.lowercase().hashCode()

    override fun toString(): String = text

    companion object {
        fun parse(text: String): KtorVersionSuffix = KtorVersionSuffix(
            when {
                text.isEmpty() -> Kind.Release
                text.startsWith("beta", ignoreCase = true) -> Kind.BETA
                else -> Kind.Other
            },
            text
        )

        /**
         * Keeps runs of digits and runs of letters and drops separators, so "beta-10" gives
         * ["beta", "10"].
         */
        private fun parts(text: String): List<String> =
            Regex("\\d+|[^\\d\\W_]+").findAll(text.lowercase()).map { it.value }.toList()

        private fun compareParts(left: List<String>, right: List<String>): Int {
            for ((l, r) in left.zip(right)) {
                // Digit runs compare as numbers, so "beta-10" ranks above "beta-2".
                val result = if (l[0].isDigit() && r[0].isDigit()) l.toBigInteger().compareTo(r.toBigInteger()) else l.compareTo(r)
                if (result != 0) return result
            }
            // When one part list is a prefix of the other, the longer one ranks higher, so "rc" is
            // below "rc-1".
            return left.size.compareTo(right.size)
        }
    }
}

/**
 * A version such as "2.3.12" or "3.0.0-beta-1": its numbers and its suffix.
 */
class KtorVersionModel private constructor(
    private val text: String,
    val major: Int,
    private val minor: Int,
    private val patch: Int,
    val suffix: KtorVersionSuffix
) : Comparable<KtorVersionModel> {

    override fun compareTo(other: KtorVersionModel): Int =
        compareValuesBy(this, other, { it.major }, { it.minor }, { it.patch }, { it.suffix })

    /**
     * Equality also needs equal suffix text, so "1.0.0-beta-1" and "1.0.0-beta.1" compare as 0 yet
     * are not equal.
     */
    override fun equals(other: Any?): Boolean = other is KtorVersionModel && compareTo(other) == 0 && suffix == other.suffix

    override fun hashCode(): Int = listOf(major, minor, patch, suffix).hashCode()

    override fun toString(): String = text

    companion object {
        /**
         * The patch and the suffix are optional, and the separator before the suffix may be "-",
         * "." or absent. For example, "3.0.0-beta-1" yields the suffix "beta-1".
         */
        private val VERSION = Regex("(\\d+)\\.(\\d+)(?:\\.(\\d+))?(?:[-.]?(.+))?")

        /** The version that [text] names, or null when it is no version. */
        fun parseVersion(text: String): KtorVersionModel? {
            val match = VERSION.matchEntire(text.trim()) ?: return null
            val (major, minor, patch, suffix) = match.destructured
            // A number too large for Int makes the whole parse return null instead of throwing; a
            // missing patch becomes 0, so "2.0" equals "2.0.0".
            return KtorVersionModel(
                text.trim(),
                major.toIntOrNull() ?: return null,
                minor.toIntOrNull() ?: return null,
                if (patch.isEmpty()) 0 else patch.toIntOrNull() ?: return null,
                KtorVersionSuffix.parse(suffix)
            )
        }
    }
}
