package app.fenlenex.core

import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(val refreshToken: String)
