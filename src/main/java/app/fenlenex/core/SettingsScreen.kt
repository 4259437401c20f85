package app.fenlenex.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp

/** The account, the profile (avatar and name), the theme choice and the update button. */
@Composable
fun SettingsScreen(
    authState: AuthState,
    profileName: String,
    profileAvatar: ImageBitmap?,
    profileStatus: String,
    onProfileNameChange: (String) -> Unit,
    onPickAvatar: () -> Unit,
    onSaveProfile: () -> Unit,
    themeMode: ThemeMode,
    onThemeChange: (ThemeMode) -> Unit,
    onUpdate: () -> Unit,
) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Compte", style = MaterialTheme.typography.titleMedium)
        Text("${authState.userName} - ${authState.tenantSlug}")
        Text(authState.baseUrl, style = MaterialTheme.typography.bodySmall)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            ProfileAvatar(profileAvatar, profileName.ifBlank { authState.userName }, 64.dp)
            OutlinedButton(onPickAvatar) { Text("Choisir un avatar") }
        }
        OutlinedTextField(profileName, onProfileNameChange, Modifier.fillMaxWidth(), label = { Text("Nom") }, singleLine = true)
        Button(onSaveProfile) { Text("Enregistrer le profil") }
        if (profileStatus.isNotEmpty()) Text(profileStatus)
        Text("Theme", style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            ThemeMode.entries.forEach { FilterChip(it == themeMode, { onThemeChange(it) }, label = { Text(it.label) }) }
        }
        Button(onUpdate) { Text("Mettre a jour") }
    }
}
