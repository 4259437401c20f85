package app.fenlenex.core

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The entries shown at currentPath: subfolders first, then files, of the files that belong to the
 * scope (Mobile: under mobilePrefix; PC: everything else).
 */
fun cloudEntries(files: List<RemoteFile>, scope: CloudScope, mobilePrefix: String, currentPath: String): List<CloudEntry> {
    val visible = files.filter {
        it.path.startsWith(mobilePrefix) == (scope == CloudScope.MobileBackup) && it.path.startsWith(currentPath)
    }
    val folders = visible.map { it.path.removePrefix(currentPath).substringBefore('/', "") }
        .filter { it.isNotEmpty() }.distinct().sorted()
        .map { CloudEntry.Folder(it, "$currentPath$it/") }
    val items = visible.filter { '/' !in it.path.removePrefix(currentPath) }
        .sortedBy { it.path }
        .map { CloudEntry.FileItem(it.path.substringAfterLast('/'), it.path, it.size) }
    return folders + items
}

/** The folder above path ("a/b/" gives "a/", "a/" gives ""). */
fun parentPath(path: String): String = path.dropLast(1).substringBeforeLast('/', "").let { if (it.isEmpty()) "" else "$it/" }

@Composable
fun CloudScreen(
    authState: AuthState,
    profileName: String,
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
) {
    val top = if (cloudScope == CloudScope.MobileBackup) mobilePrefix else ""
    val entries = remember(files, cloudScope, mobilePrefix, currentPath) { cloudEntries(files, cloudScope, mobilePrefix, currentPath) }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("${profileName.ifBlank { authState.userName }} - ${authState.tenantSlug}", color = textColor, style = MaterialTheme.typography.titleMedium)
        Text(status, color = subtleColor, style = MaterialTheme.typography.bodySmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CloudScope.entries.forEach { FilterChip(it == cloudScope, { onScopeChange(it) }, label = { Text(it.label) }) }
        }
        if (currentPath != top) {
            TextButton({ onPathChange(parentPath(currentPath)) }) { Text("Retour  /${currentPath.removePrefix(top)}") }
        }
        LazyColumn(Modifier.fillMaxSize()) {
            items(entries.size, null, CloudItemContentTypeLookup(CloudItemNoKey, entries)) { index ->
                CloudListItemContent(entries, onPathChange, currentPath, files, previewCache, onRequestPreview, onDownload, textColor, subtleColor)(this, index)
            }
        }
    }
}

@Composable
fun FolderRow(folder: CloudEntry.Folder, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.Folder, null)
        Text(folder.name)
    }
}

@Composable
fun FileRow(
    file: RemoteFile,
    preview: ImageBitmap?,
    onPreview: () -> Unit,
    onDownload: () -> Unit,
    textColor: Color,
    subtleColor: Color,
) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(file.path.substringAfterLast('/'), color = textColor)
        Text("${file.size} o - ${file.modifiedUtc}", color = subtleColor, style = MaterialTheme.typography.bodySmall)
        if (preview != null) Image(preview, "Apercu de ${file.path}", Modifier.size(96.dp))
        Row {
            if (file.hasPreview && preview == null) TextButton(onPreview) { Text("Apercu") }
            TextButton(onDownload) { Text("Telecharger") }
        }
    }
}

/** The profile picture in a circle, or the launcher icon when there is none. */
@Composable
fun ProfileAvatar(avatar: ImageBitmap?, name: String, size: Dp) {
    val modifier = Modifier.size(size).clip(CircleShape)
    if (avatar != null) {
        Image(avatar, "Avatar de $name", modifier, contentScale = ContentScale.Crop)
    } else {
        Image(painterResource(R.mipmap.ic_launcher), name, modifier)
    }
}
