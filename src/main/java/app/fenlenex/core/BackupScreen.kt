package app.fenlenex.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Backup roots with their backup, restore and remove buttons, then full storage and gallery. The
 * full storage buttons open the access dialog while all-files access is missing.
 */
@Composable
fun BackupScreen(
    backupRoots: List<BackupRoot>,
    backupStatus: String,
    mobilePrefix: String,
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
) {
    val compact = MaterialTheme.typography.labelMedium
    val showAccessDialog = remember { mutableStateOf(false) }
    val askAccess = { showAccessDialog.value = true }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Vers $mobilePrefix", style = MaterialTheme.typography.bodySmall)
        if (backupStatus.isNotEmpty()) Text(backupStatus)
        Button(onPickBackupRoot) { Text("Ajouter un dossier") }
        backupRoots.forEach { root ->
            Text(root.name, style = MaterialTheme.typography.titleSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Button(BackupRootClick(onBackupRoot, root)::invoke, Modifier.weight(1f)) { with(BackupLabel(compact)) { invoke() } }
                OutlinedButton(RestoreRootClick(onRestoreRoot, root)::invoke, Modifier.weight(1f)) { BackupRestoreLabel(compact)(this) }
                TextButton(BackupRemoveRootAction(onRemoveRoot, root), Modifier.weight(1f)) { BackupRemoveLabel(compact)(this) }
            }
        }
        Text(if (fullStorageAccess) "Stockage complet" else "Stockage complet (acces requis)", style = MaterialTheme.typography.titleSmall)
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            Button(if (fullStorageAccess) BackupFullStorageClick(onBackupFullStorage)::invoke else askAccess, Modifier.weight(1f)) {
                with(SauverStockageLabel(compact)) { invoke() }
            }
            OutlinedButton(if (fullStorageAccess) RestoreFullStorageClick(onRestoreFullStorage)::invoke else askAccess, Modifier.weight(1f)) {
                with(RestoreFullStorageLabel(compact)) { invoke() }
            }
        }
        Text("Galerie", style = MaterialTheme.typography.titleSmall)
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            Button(BackupGalleryClick(onBackupGallery)::invoke, Modifier.weight(1f)) { with(GalleryLabel(compact)) { invoke() } }
            Button(BackupPhotosClick(onBackupPhotos)::invoke, Modifier.weight(1f)) { with(PhotosLabel(compact)) { invoke() } }
            Button(BackupVideosClick(onBackupVideos)::invoke, Modifier.weight(1f)) { with(VideosLabel(compact)) { invoke() } }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            OutlinedButton(RestorePhotosClick(onRestorePhotos)::invoke, Modifier.weight(1f)) { with(RestorePhotoLabel(compact)) { invoke() } }
            OutlinedButton(RestoreVideosClick(onRestoreVideos)::invoke, Modifier.weight(1f)) { with(RestoreVideoLabel(compact)) { invoke() } }
        }
    }
    if (showAccessDialog.value) {
        AlertDialog(
            onDismissRequest = BackupDismissAccessDialogAction(showAccessDialog),
            confirmButton = { TextButton(BackupRequestAccessAction(onRequestAllFilesAccess, showAccessDialog)) { Text("Autoriser") } },
            dismissButton = { TextButton(BackupDismissAccessDialogAction(showAccessDialog)) { Text("Annuler") } },
            title = { Text("Acces a tous les fichiers") },
            text = { Text("La sauvegarde du stockage complet demande l'acces a tous les fichiers dans les reglages.") },
        )
    }
}
