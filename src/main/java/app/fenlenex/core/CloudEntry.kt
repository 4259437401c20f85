/*
 * Closed set of listing entries: a folder, or a file with size.
 */
package app.fenlenex.core

sealed class CloudEntry {
    data class Folder(val name: String, val path: String) : CloudEntry()
    data class FileItem(val name: String, val path: String, val size: Long) : CloudEntry()
}
