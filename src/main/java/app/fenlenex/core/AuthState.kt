/*
 * Holds the same fields as AuthResponse plus a baseUrl, as AuthStore saves and loads.
 */
package app.fenlenex.core

data class AuthState(
    val baseUrl: String,
    val tenantSlug: String,
    val accessToken: String,
    val refreshToken: String,
    val expiresAt: String,
    val userName: String,
    val isAdmin: Boolean,
)
