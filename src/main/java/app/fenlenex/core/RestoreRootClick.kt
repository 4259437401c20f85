/*
 * Binds one BackupRoot to a callback and hands that stored root over on each invocation.
 */
package app.fenlenex.core

class RestoreRootClick(
    private val onRestoreRoot: (BackupRoot) -> Unit,
    private val root: BackupRoot
) {
    operator fun invoke() {
        onRestoreRoot(root)
    }
}
