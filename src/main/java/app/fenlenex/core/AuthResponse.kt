/*
 * Serializable record of tokens, expiry text, user name, tenant slug and admin flag.
 */
package app.fenlenex.core

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val accessToken: String,
    val refreshToken: String,
    val expiresAt: String,
    val userName: String,
    val tenantSlug: String,
    val isAdmin: Boolean,
)
