/*
 * Renders one row of the cloud list for a given index, followed by a divider. A folder entry
 * becomes a folder row whose click navigates into it. A file entry becomes a file row with its
 * cached preview and with preview and download actions. Every click action is wrapped in remember
 * and keyed on its inputs. The same action object is therefore reused across recompositions until
 * a callback, the path or the item changes.
 */
package app.fenlenex.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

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
            val entry = items[index]
            when (entry) {
                is CloudEntry.Folder -> FolderRow(
                    folder = entry,
                    onClick = remember(
                        onPathChange,
                        currentPath,
                        entry
                    ) {
                        // A change to currentPath rebuilds this action, so it always navigates
                        // relative to the path shown now.
                        CloudOpenFolderAction(
                            onPathChange,
                            currentPath,
                            entry
                        )
                    }
                )
                is CloudEntry.FileItem -> {
                    // Entries only carry the path; the full remote file is looked up in the file list.
                    val file = files.firstOrNull { it.path == entry.path }
                    // If no remote file has the entry's path, no row is drawn, but the divider
                    // below is still added.
                    if (file != null) {
                        // The cache key is derived from the file itself. The preview therefore
                        // follows the file object rather than the list position.
                        val key = previewCache.keyFor(file)
                        FileRow(
                            file = file,
                            preview = previewCache.get(key),
                            onPreview = remember(onRequestPreview, file) {
                                CloudPreviewAction(onRequestPreview, file)
                            },
                            onDownload = remember(onDownload, file) {
                                CloudDownloadAction(onDownload, file)
                            },
                            textColor = textColor,
                            subtleColor = subtleColor
                        )
                    }
                }
            }
            // Added after every entry, even a file entry that found no matching remote file.
            HorizontalDivider()
        }
    }
}
