package app.fenlenex.core

import android.net.Uri

/**
 * Private to this file, so only code here can create or read it.
 */
private data class BackupFile(
    val uri: Uri,
    val name: String,
    val relativePath: String,
    val size: Long,
    val modifiedUtc: String,
)
