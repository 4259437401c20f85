/*
 * Renders the Cloud, Backup and Settings entries of a navigation bar inside the caller's RowScope.
 * Each entry is highlighted only when it equals the stored active section. Each entry's click goes
 * through a small callable class that sends that entry's fixed section back to the caller's
 * callback.
 */
package app.fenlenex.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable

internal class NavigationBarItems(
    private val activeSection: MainSection,
    private val onSectionChange: (MainSection) -> Unit
) {
    @Composable
    operator fun invoke(scope: RowScope) = with(scope) {
        // Each recomposition builds a new click object around the same callback, so every entry
        // always reports its own section.
        NavigationBarItem(
            selected = activeSection == MainSection.Cloud,
            onClick = RailCloudClick(onSectionChange),
            icon = MainScreenIcons.cloudIcon,
            label = MainScreenIcons.cloudLabel
        )
        NavigationBarItem(
            selected = activeSection == MainSection.Backup,
            onClick = RailBackupClick(onSectionChange),
            icon = MainScreenIcons.backupIcon,
            label = MainScreenIcons.backupLabel
        )
        NavigationBarItem(
            selected = activeSection == MainSection.Settings,
            onClick = RailSettingsClick(onSectionChange),
            icon = MainScreenIcons.settingsIcon,
            label = MainScreenIcons.settingsLabel
        )
    }
}
