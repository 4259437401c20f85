package app.fenlenex.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

/**
 * Draws the row at an index of items: a folder row, a file row or nothing, then a divider.
 */
class CloudListItemContent(
    private val items: List<CloudEntry>,
    private val onPathChange: (String) -> Unit,
    private val currentPath: String,
    private val files: List<RemoteFile>,
    private val previewCache: PreviewCache,
    private val onRequestPreview: (RemoteFile) -> Unit,
    private val onDownload: (RemoteFile) -> Unit,
    private val textColor: Color,
    private val subtleColor: Color
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            val entry = this@CloudListItemContent.items.get(index)
            when (entry) {
                is CloudEntry.Folder -> FolderRow(
                    folder = entry,
                    onClick = remember(
                        this@CloudListItemContent.onPathChange,
                        this@CloudListItemContent.currentPath,
                        entry
                    ) {
                        // Remembered on path, callback and entry, so the handler keeps one
                        // identity until one of them changes.
                        CloudOpenFolderAction(
                            this@CloudListItemContent.onPathChange,
                            this@CloudListItemContent.currentPath,
                            entry
                        )
                    }
                )
                is CloudEntry.FileItem -> {
                    // Entries only carry the path; the full remote file is looked up in the file list.
                    val file = this@CloudListItemContent.files.firstOrNull { it.path == entry.path }
                    // A file entry whose path matches nothing in files draws no row; with
                    // duplicate paths the first match wins.
                    if (file != null) {
                        val key =
                            this@CloudListItemContent.previewCache.keyFor(file)
                        FileRow(
                            file = file,
                            preview = this@CloudListItemContent.previewCache.get(key),
                            onPreview = remember(this@CloudListItemContent.onRequestPreview, file) {
                                // Remembered per callback and file, so FileRow gets the same
                                // handler across recompositions.
                                CloudPreviewAction(this@CloudListItemContent.onRequestPreview, file)
                            },
                            onDownload = remember(this@CloudListItemContent.onDownload, file) {
                                CloudDownloadAction(this@CloudListItemContent.onDownload, file)
                            },
                            textColor = this@CloudListItemContent.textColor,
                            subtleColor = this@CloudListItemContent.subtleColor
                        )
                    }
                }
                else -> Unit
            }
            // Outside the when, so every index ends with a divider, even one that drew nothing.
            HorizontalDivider()
        }
    }
}
