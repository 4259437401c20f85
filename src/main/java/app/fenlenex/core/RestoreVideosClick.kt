/*
 * Wraps a no-argument callback; each invocation of this object runs it once.
 */
package app.fenlenex.core

class RestoreVideosClick(
    private val onRestoreVideos: () -> Unit
) {
    operator fun invoke() {
        onRestoreVideos()
    }
}
