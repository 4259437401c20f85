/*
 * Defines a light and a dark Material 3 color scheme and a composable theme that picks one from a
 * ThemeMode. By default the mode comes from the shared themeModeState, so setting that state
 * recomposes SCITTheme with the matching scheme.
 */
package app.fenlenex.core

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

// Branding: swap these.
private val CoreBlue = Color(0xFF1D4ED8)
private val CoreBlueDark = Color(0xFF1E40AF)
private val CoreInk = Color(0xFF0F172A)
private val CoreSurface = Color(0xFFF8FAFC)

private val LightColors = lightColorScheme(
    primary = CoreBlue,
    onPrimary = Color.White,
    secondary = CoreBlueDark,
    background = CoreSurface,
    onBackground = CoreInk,
    surface = CoreSurface,
    onSurface = CoreInk,
)

private val CoreNight = Color(0xFF0B1220)
private val CoreSurfaceDark = Color(0xFF111827)
private val CoreInkLight = Color(0xFFE2E8F0)

/**
 * Primary and secondary stay the same blues as in the light scheme; only the background, the
 * surface and their text colors change.
 */
private val DarkColors = darkColorScheme(
    primary = CoreBlue,
    onPrimary = Color.White,
    secondary = CoreBlueDark,
    background = CoreNight,
    onBackground = CoreInkLight,
    surface = CoreSurfaceDark,
    onSurface = CoreInkLight,
)

/**
 * The mode SCITTheme applies: SCITApp loads it from ThemeStore and sets each choice of the user.
 */
internal val themeModeState = mutableStateOf(ThemeMode.System)

@Composable
fun SCITTheme(mode: ThemeMode = themeModeState.value, content: @Composable () -> Unit) {
    // System follows the device's dark setting, while Dark and Light ignore it.
    val dark = when (mode) {
        ThemeMode.System -> isSystemInDarkTheme()
        ThemeMode.Dark -> true
        ThemeMode.Light -> false
    }
    // Color slots not set above keep the defaults of the chosen base scheme.
    MaterialTheme(colorScheme = if (dark) DarkColors else LightColors, content = content)
}
