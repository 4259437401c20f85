/*
 * Wraps a no-argument callback; each invocation of this object runs it once.
 */
package app.fenlenex.core

class BackupPhotosClick(
    private val onBackupPhotos: () -> Unit
) {
    operator fun invoke() {
        onBackupPhotos()
    }
}
