/*
 * Hands one fixed remote file to the preview request callback when invoked.
 */
package app.fenlenex.core

internal class CloudPreviewAction(
    private val onRequestPreview: (RemoteFile) -> Unit,
    private val file: RemoteFile
) : () -> Unit {
    override fun invoke() {
        onRequestPreview(file)
    }
}
