/*
 * Passes one fixed backup root to the removal callback when invoked.
 */
package app.fenlenex.core

internal class BackupRemoveRootAction(
    private val onRemoveRoot: (BackupRoot) -> Unit,
    private val root: BackupRoot
) : () -> Unit {
    override fun invoke() {
        onRemoveRoot(root)
    }
}
