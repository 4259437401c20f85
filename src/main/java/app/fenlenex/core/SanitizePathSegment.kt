package app.fenlenex.core

/**
 * A single shared instance usable wherever a (String) -> CharSequence is expected.
 */
internal object SanitizePathSegment : Function1<String, CharSequence> {
    override fun invoke(segment: String): CharSequence = sanitizeSegment(segment)
}
