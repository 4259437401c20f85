/*
 * Starts the activity's Compose UI by wrapping SCITApp in SCITTheme, and provides shared icon and
 * label composables for the top bar and navigation elements to reuse.
 */
package app.fenlenex.core

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Cached
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContent makes this composition the activity's view, and the theme wraps the app so
        // every composable inside reads its colors and typography.
        setContent {
            SCITTheme {
                SCITApp()
            }
        }
    }
}

/**
 * Icons and labels of TopBarActions, NavigationBarItems and MainScreenNavigationRail, the same as
 * MainScreenBoxContent draws inline.
 */
object MainScreenIcons {
    /**
     * Refresh and logout carry their own content descriptions, so they are still announced when
     * drawn without a text label.
     */
    val refreshIcon: @Composable () -> Unit = { Icon(Icons.Default.Refresh, "Actualiser") }
    val logoutIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.Logout, "Deconnexion") }
    /**
     * A null content description means accessibility services skip the icon itself, so any text
     * must come from a label.
     */
    val cloudIcon: @Composable () -> Unit = { Icon(Icons.Default.Cloud, null) }
    val cloudLabel: @Composable () -> Unit = { Text("Облако") }
    val backupIcon: @Composable () -> Unit = { Icon(Icons.Default.Cached, null) }
    val backupLabel: @Composable () -> Unit = { Text("Резерв") }
    val settingsIcon: @Composable () -> Unit = { Icon(Icons.Default.Settings, null) }
    val settingsLabel: @Composable () -> Unit = { Text("Настройки") }
}
