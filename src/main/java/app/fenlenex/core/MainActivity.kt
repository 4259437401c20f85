package app.fenlenex.core

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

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
