/*
 * Click handler that passes MainSection.Settings to the supplied section-change callback.
 */
package app.fenlenex.core

internal class RailSettingsClick(
    private val onSectionChange: (MainSection) -> Unit
) : () -> Unit {
    override fun invoke() {
        onSectionChange(MainSection.Settings)
    }
}
