/*
 * Serializable login payload: credentials, device identity and an optional two-factor code.
 */
package app.fenlenex.core

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val email: String,
    val password: String,
    val deviceId: String,
    val deviceName: String,
    val twoFactorCode: String? = null,
)
