package app.fenlenex.core

import android.net.Uri

/**
 * One file found under a backup root; relativePath is its path below the root.
 */
data class BackupFile(
    val uri: Uri,
    val name: String,
    val relativePath: String,
    val size: Long,
    val modifiedUtc: String,
)
