/*
 * Renders the main signed-in screen in one of two layouts: a compact one with a bottom
 * NavigationBar, or a wide one with a fixed-width NavigationRail on the left. In both layouts the
 * content area shows one of CloudScreen, BackupScreen or SettingsScreen, chosen by activeSection,
 * and passes through the state and callbacks that section needs. The function keeps no state of
 * its own. Each tab tap only calls onSectionChange, and the selection and content change only when
 * the caller passes the new section back in as activeSection.
 */
package app.fenlenex.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cached
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

/**
 * The receiver's constraints, such as maxWidth, are not read anywhere in the body. It only serves
 * as the scope this composable is called in.
 */
@Composable
fun BoxWithConstraintsScope.MainScreenBoxContent(
    profileName: String,
    authState: AuthState,
    activeSection: MainSection,
    files: List<RemoteFile>,
    status: String,
    textColor: Color,
    subtleColor: Color,
    cloudScope: CloudScope,
    currentPath: String,
    mobilePrefix: String,
    onScopeChange: (CloudScope) -> Unit,
    onPathChange: (String) -> Unit,
    onDownload: (RemoteFile) -> Unit,
    previewCache: PreviewCache,
    onRequestPreview: (RemoteFile) -> Unit,
    backupRoots: List<BackupRoot>,
    backupStatus: String,
    fullStorageAccess: Boolean,
    onPickBackupRoot: () -> Unit,
    onRequestAllFilesAccess: () -> Unit,
    onBackupFullStorage: () -> Unit,
    onRestoreFullStorage: () -> Unit,
    onBackupGallery: () -> Unit,
    onBackupPhotos: () -> Unit,
    onBackupVideos: () -> Unit,
    onRestorePhotos: () -> Unit,
    onRestoreVideos: () -> Unit,
    onBackupRoot: (BackupRoot) -> Unit,
    onRestoreRoot: (BackupRoot) -> Unit,
    onRemoveRoot: (BackupRoot) -> Unit,
    profileAvatar: ImageBitmap?,
    profileStatus: String,
    onProfileNameChange: (String) -> Unit,
    onPickAvatar: () -> Unit,
    onSaveProfile: () -> Unit,
    themeMode: ThemeMode,
    onThemeChange: (ThemeMode) -> Unit,
    onUpdate: () -> Unit,
    onSectionChange: (MainSection) -> Unit
) {
    // Layout choice follows the device screen width, not the available constraints
    val compact = LocalConfiguration.current.screenWidthDp.dp < 720.dp
    // Falls back to the signed-in user's name when profileName is empty or whitespace, so "  "
    // yields authState.userName. Only the rail header avatar uses this value; the section screens
    // still get the raw profileName.
    val displayName = profileName.ifBlank { authState.userName }
    // The 720dp threshold means a 411dp-wide phone takes this bottom-bar branch, while an
    // 800dp-wide screen takes the rail branch.
    if (compact) {
        Column(Modifier.fillMaxSize()) {
            // weight(1f) lets the content fill all the height left after the NavigationBar is
            // measured, which keeps the bar at the bottom of the column.
            Box(Modifier.weight(1f).fillMaxWidth().padding(16.dp)) {
                when (activeSection) {
                    // CloudScreen gets profileName, not displayName, so any fallback for a blank
                    // name is left to that screen.
                    MainSection.Cloud -> CloudScreen(authState, profileName, files, status, textColor, subtleColor, cloudScope, currentPath, mobilePrefix, onScopeChange, onPathChange, onDownload, previewCache, onRequestPreview)
                    MainSection.Backup -> BackupScreen(backupRoots, backupStatus, mobilePrefix, fullStorageAccess, onPickBackupRoot, onRequestAllFilesAccess, onBackupFullStorage, onRestoreFullStorage, onBackupGallery, onBackupPhotos, onBackupVideos, onRestorePhotos, onRestoreVideos, onBackupRoot, onRestoreRoot, onRemoveRoot)
                    MainSection.Settings -> SettingsScreen(authState, profileName, profileAvatar, profileStatus, onProfileNameChange, onPickAvatar, onSaveProfile, themeMode, onThemeChange, onUpdate)
                }
            }
            // Each item's selected flag comes from comparing against activeSection, and its click
            // only reports the tapped section. The labels and the item order must match the rail
            // branch so both layouts offer the same three sections.
            NavigationBar { NavigationBarItem(activeSection == MainSection.Cloud, { onSectionChange(MainSection.Cloud) }, icon = { Icon(Icons.Default.Cloud, null) }, label = { Text("Облако") }); NavigationBarItem(activeSection == MainSection.Backup, { onSectionChange(MainSection.Backup) }, icon = { Icon(Icons.Default.Cached, null) }, label = { Text("Резерв") }); NavigationBarItem(activeSection == MainSection.Settings, { onSectionChange(MainSection.Settings) }, icon = { Icon(Icons.Default.Settings, null) }, label = { Text("Настройки") }) }
        }
    } else {
        Row(Modifier.fillMaxSize()) {
            // The rail is fixed at 110dp wide. Its header shows a fixed title and the profile
            // avatar at 48dp, built from displayName rather than the raw profileName.
            NavigationRail(modifier = Modifier.width(110.dp), header = { Text("SCIT", style = MaterialTheme.typography.titleLarge, color = textColor); Spacer(Modifier.height(10.dp)); ProfileAvatar(profileAvatar, displayName, 48.dp) }) {
                NavigationRailItem(activeSection == MainSection.Cloud, { onSectionChange(MainSection.Cloud) }, icon = { Icon(Icons.Default.Cloud, null) }, label = { Text("Облако") })
                // The 10dp spacers separate the rail items vertically; the bottom bar has no
                // equivalent spacers.
                Spacer(Modifier.height(10.dp)); NavigationRailItem(activeSection == MainSection.Backup, { onSectionChange(MainSection.Backup) }, icon = { Icon(Icons.Default.Cached, null) }, label = { Text("Резерв") })
                Spacer(Modifier.height(10.dp)); NavigationRailItem(activeSection == MainSection.Settings, { onSectionChange(MainSection.Settings) }, icon = { Icon(Icons.Default.Settings, null) }, label = { Text("Настройки") })
            }
            // weight(1f) gives the content whatever width remains after the 110dp rail, with the
            // same 16dp padding as the compact layout.
            Box(Modifier.weight(1f).fillMaxSize().padding(16.dp)) {
                // This section dispatch duplicates the compact branch argument for argument, so
                // any new parameter or section must be added in both places, or the two layouts
                // will diverge.
                when (activeSection) {
                    MainSection.Cloud -> CloudScreen(authState, profileName, files, status, textColor, subtleColor, cloudScope, currentPath, mobilePrefix, onScopeChange, onPathChange, onDownload, previewCache, onRequestPreview)
                    MainSection.Backup -> BackupScreen(backupRoots, backupStatus, mobilePrefix, fullStorageAccess, onPickBackupRoot, onRequestAllFilesAccess, onBackupFullStorage, onRestoreFullStorage, onBackupGallery, onBackupPhotos, onBackupVideos, onRestorePhotos, onRestoreVideos, onBackupRoot, onRestoreRoot, onRemoveRoot)
                    MainSection.Settings -> SettingsScreen(authState, profileName, profileAvatar, profileStatus, onProfileNameChange, onPickAvatar, onSaveProfile, themeMode, onThemeChange, onUpdate)
                }
            }
        }
    }
}
