/*
 * Serializable pair of a backup location's URI string and name.
 */
package app.fenlenex.core

import kotlinx.serialization.Serializable

@Serializable
data class BackupRoot(val uri: String, val name: String)
