/*
 * Wraps a no-argument callback; invoking the object calls it once.
 */
package app.fenlenex.core

class BackupFullStorageClick(
    private val onBackupFullStorage: () -> Unit
) {
    operator fun invoke() {
        onBackupFullStorage()
    }
}
