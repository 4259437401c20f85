/*
 * Hands one fixed remote file to the download callback when invoked.
 */
package app.fenlenex.core

internal class CloudDownloadAction(
    private val onDownload: (RemoteFile) -> Unit,
    private val file: RemoteFile
) : () -> Unit {
    override fun invoke() {
        onDownload(file)
    }
}
