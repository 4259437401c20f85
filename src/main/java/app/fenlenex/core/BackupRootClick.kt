/*
 * Binds one BackupRoot to a callback and passes that stored root on every invocation.
 */
package app.fenlenex.core

class BackupRootClick(
    private val onBackupRoot: (BackupRoot) -> Unit,
    private val root: BackupRoot
) {
    operator fun invoke() {
        onBackupRoot(root)
    }
}
