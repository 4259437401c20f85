/*
 * Draws three rail items, one for each of Cloud, Backup and Settings; an item shows as selected
 * only when activeSection equals its section, and a click only reports that section to
 * onSectionChange, so the caller holds and changes the state.
 */
package app.fenlenex.core

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.NavigationRailItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Navigation rail entries for the Cloud, Backup and Settings sections. */
@Composable
internal fun ColumnScope.MainScreenNavigationRail(
    activeSection: MainSection,
    onSectionChange: (MainSection) -> Unit,
) {
    // The click lambda is remembered with onSectionChange as its key, so recomposition reuses it
    // until the callback changes.
    NavigationRailItem(
        selected = activeSection == MainSection.Cloud,
        onClick = remember(onSectionChange) { { onSectionChange(MainSection.Cloud) } },
        icon = MainScreenIcons.cloudIcon,
        label = MainScreenIcons.cloudLabel,
    )
    // Follows the same pattern as the Cloud item, for Backup.
    NavigationRailItem(
        selected = activeSection == MainSection.Backup,
        onClick = remember(onSectionChange) { { onSectionChange(MainSection.Backup) } },
        icon = MainScreenIcons.backupIcon,
        label = MainScreenIcons.backupLabel,
    )
    // Follows the same pattern, for Settings.
    NavigationRailItem(
        selected = activeSection == MainSection.Settings,
        onClick = remember(onSectionChange) { { onSectionChange(MainSection.Settings) } },
        icon = MainScreenIcons.settingsIcon,
        label = MainScreenIcons.settingsLabel,
    )
}
