package app.fenlenex.core

import kotlinx.serialization.Serializable

/**
 * Only the fields the app reads; a blank displayName means none is set.
 */
@Serializable
data class ProfileResponse(
    val displayName: String = "",
    val hasAvatar: Boolean = false,
)
