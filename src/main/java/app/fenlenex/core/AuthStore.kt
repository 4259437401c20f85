/*
 * Persists one AuthState as keys in the private core_auth SharedPreferences file. load rebuilds it
 * only when all string keys exist, and it rewrites a stored baseUrl that normalizeBaseUrl alters;
 * clear removes every key.
 */
package app.fenlenex.core

import android.content.Context

private const val DefaultBaseUrl = "https://core-api.example"

fun normalizeBaseUrl(raw: String): String {
    val input = raw.trim()
    if (input.isBlank()) return DefaultBaseUrl
    val withScheme = if (input.startsWith("http://") || input.startsWith("https://")) input else "https://$input"
    return withScheme.removeSuffix("/")
}

class AuthStore(context: Context) {
    private val prefs = context.getSharedPreferences("core_auth", Context.MODE_PRIVATE)

    fun load(): AuthState? {
        val storedBaseUrl = prefs.getString("baseUrl", null) ?: return null
        val baseUrl = normalizeBaseUrl(storedBaseUrl)
        // Writes back only when normalizing changed the value, so later loads skip the rewrite.
        if (baseUrl != storedBaseUrl) {
            prefs.edit().putString("baseUrl", baseUrl).apply()
        }
        // If any string key is missing, load returns null and drops the partial state; isAdmin
        // defaults to false.
        return AuthState(
            baseUrl = baseUrl,
            tenantSlug = prefs.getString("tenant", null) ?: return null,
            accessToken = prefs.getString("accessToken", null) ?: return null,
            refreshToken = prefs.getString("refreshToken", null) ?: return null,
            expiresAt = prefs.getString("expiresAt", null) ?: return null,
            userName = prefs.getString("userName", null) ?: return null,
            isAdmin = prefs.getBoolean("isAdmin", false),
        )
    }

    fun save(state: AuthState) {
        prefs.edit()
            .putString("baseUrl", state.baseUrl)
            .putString("tenant", state.tenantSlug)
            .putString("accessToken", state.accessToken)
            .putString("refreshToken", state.refreshToken)
            .putString("expiresAt", state.expiresAt)
            .putString("userName", state.userName)
            .putBoolean("isAdmin", state.isAdmin)
            .apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }

    fun lastTenant(): String? = prefs.getString("tenant", null)

    /**
     * Normalized the same way as in load, but nothing is written back here.
     */
    fun lastBaseUrl(): String? = prefs.getString("baseUrl", null)?.let(::normalizeBaseUrl)
}
