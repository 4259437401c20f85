/*
 * Wraps a no-argument callback so that invoking this object runs it once.
 */
package app.fenlenex.core

class BackupGalleryClick(
    private val onBackupGallery: () -> Unit
) {
    operator fun invoke() {
        onBackupGallery()
    }
}
