/*
 * Click handler that passes MainSection.Backup to the supplied section-change callback.
 */
package app.fenlenex.core

internal class RailBackupClick(
    private val onSectionChange: (MainSection) -> Unit
) : () -> Unit {
    override fun invoke() {
        onSectionChange(MainSection.Backup)
    }
}
