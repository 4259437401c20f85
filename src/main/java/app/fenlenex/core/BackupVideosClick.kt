/*
 * Wraps a no-argument callback; invoking this object simply runs it once.
 */
package app.fenlenex.core

class BackupVideosClick(
    private val onBackupVideos: () -> Unit
) {
    operator fun invoke() {
        onBackupVideos()
    }
}
