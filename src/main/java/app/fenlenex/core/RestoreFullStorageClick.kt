/*
 * Wraps a no-argument callback; each invocation of this object runs it once.
 */
package app.fenlenex.core

class RestoreFullStorageClick(
    private val onRestoreFullStorage: () -> Unit
) {
    operator fun invoke() {
        onRestoreFullStorage()
    }
}
