/*
 * Lists media categories, each pairing a display label with a folder name.
 */
package app.fenlenex.core

enum class MediaKind(val label: String, val folder: String) {
    Photos("Photos", "Photos"),
    Videos("Videos", "Videos"),
}
