/*
 * Click handler that passes MainSection.Cloud to the supplied section-change callback.
 */
package app.fenlenex.core

internal class RailCloudClick(
    private val onSectionChange: (MainSection) -> Unit
) : () -> Unit {
    override fun invoke() {
        onSectionChange(MainSection.Cloud)
    }
}
