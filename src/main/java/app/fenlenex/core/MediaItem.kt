/*
 * Holds one local media entry: content URI, name, path, size, modification stamp.
 */
package app.fenlenex.core

import android.net.Uri

data class MediaItem(
    val uri: Uri,
    val name: String,
    val relativePath: String,
    val size: Long,
    val modifiedUtc: String,
)
