package app.fenlenex.core

/**
 * Makes one remote path segment safe: characters other than letters, digits, '.', '-', '_' and
 * space become '_', and an empty segment becomes "_".
 */
fun sanitizeSegment(segment: String): String =
    segment.trim().replace(Regex("[^\\p{L}\\p{N}._ -]"), "_").ifEmpty { "_" }

/**
 * A single shared instance usable wherever a (String) -> CharSequence is expected.
 */
internal object SanitizePathSegment : (String) -> CharSequence {
    override fun invoke(segment: String): CharSequence = sanitizeSegment(segment)
}
