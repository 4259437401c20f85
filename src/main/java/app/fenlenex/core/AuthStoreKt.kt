@file:JvmName("AuthStoreKt")

package app.fenlenex.core

private const val DefaultBaseUrl = "https://core-api.example"

fun normalizeBaseUrl(raw: String): String {
    val input = raw.trim()
    if (input.isBlank()) return DefaultBaseUrl
    val withScheme = if (input.startsWith("http://") || input.startsWith("https://")) input else "https://$input"
    // Removes just one trailing slash.
    return withScheme.removeSuffix("/")
}
