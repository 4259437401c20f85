/*
 * Wraps a no-argument callback; invoking this object simply runs it once.
 */
package app.fenlenex.core

class RestorePhotosClick(
    private val onRestorePhotos: () -> Unit
) {
    operator fun invoke() {
        onRestorePhotos()
    }
}
