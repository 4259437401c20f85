/*
 * Describes one remote file's path, hash, size, modification time and preview state for JSON
 * serialization.
 */
package app.fenlenex.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * hasPreview is written as previewAvailable but can be read under either name, and is false when
 * absent.
 */
@Serializable
data class RemoteFile(
    val path: String,
    val hash: String,
    val size: Long,
    val modifiedUtc: String,
    @JsonNames("hasPreview") @SerialName("previewAvailable") val hasPreview: Boolean = false,
    val previewUpdatedUtc: String? = null,
)
