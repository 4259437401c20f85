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
        // The whole screen is Compose content wrapped in SCITTheme.
        setContent {
            SCITTheme {
                SCITApp()
            }
        }
    }
}

/**
 * Icons and labels of TopBarActions (8, 9), NavigationBarItems (10 to 15) and
 * MainScreenNavigationRail (16 to 21), the same as MainScreenBoxContent draws inline.
 */
object ComposableSingletonsMainActivityKt {
    val lambda8: @Composable () -> Unit = { Icon(Icons.Default.Refresh, "Actualiser") }
    val lambda9: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.Logout, "Deconnexion") }
    val lambda10: @Composable () -> Unit = { Icon(Icons.Default.Cloud, null) }
    val lambda11: @Composable () -> Unit = { Text("Облако") }
    val lambda12: @Composable () -> Unit = { Icon(Icons.Default.Cached, null) }
    val lambda13: @Composable () -> Unit = { Text("Резерв") }
    val lambda14: @Composable () -> Unit = { Icon(Icons.Default.Settings, null) }
    val lambda15: @Composable () -> Unit = { Text("Настройки") }
    val lambda16 = lambda10
    val lambda17 = lambda11
    val lambda18 = lambda12
    val lambda19 = lambda13
    val lambda20 = lambda14
    val lambda21 = lambda15
}

/** Lets ComposableSingletons.MainActivityKt name the object above. */
object ComposableSingletons {
    val MainActivityKt = ComposableSingletonsMainActivityKt
}
