/*
 * Moves into a subfolder by joining the current path, the folder name and a slash, so "docs/" and
 * "a" give "docs/a/".
 */
package app.fenlenex.core

internal class CloudOpenFolderAction(
    private val onPathChange: (String) -> Unit,
    private val currentPath: String,
    private val entry: CloudEntry
) : () -> Unit {
    override fun invoke() {
        onPathChange(currentPath + (entry as CloudEntry.Folder).name + "/")
    }
}
