/*
 * Saves the chosen theme mode under its enum name in private shared preferences.
 */
package app.fenlenex.core

import android.content.Context

class ThemeStore(context: Context) {
    private val prefs = context.getSharedPreferences("core_theme", Context.MODE_PRIVATE)
    fun load(): ThemeMode {
        val s = prefs.getString("mode", ThemeMode.System.name) ?: ThemeMode.System.name
        // A missing or unrecognised stored name falls back to System.
        return ThemeMode.entries.firstOrNull { it.name == s } ?: ThemeMode.System
    }
    fun save(mode: ThemeMode) = prefs.edit().putString("mode", mode.name).apply()
}
