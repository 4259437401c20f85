/*
 * Supplies a device id that is generated once and then kept in private preferences, plus a
 * readable device name.
 */
package app.fenlenex.core

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.util.UUID

object DeviceInfo {
    private const val PREFS = "core_device"
    private const val KEY_DEVICE_ID = "device_id"

    fun getDeviceId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val existing = prefs.getString(KEY_DEVICE_ID, null)
        // A stored id is returned unchanged. Otherwise ANDROID_ID is used, or a random UUID when
        // ANDROID_ID is blank.
        if (!existing.isNullOrBlank()) return existing
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val deviceId = if (androidId.isNullOrBlank()) UUID.randomUUID().toString() else androidId
        prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply()
        return deviceId
    }

    fun getDeviceName(): String {
        val maker = (Build.MANUFACTURER ?: "").replaceFirstChar { it.uppercase() }
        val model = Build.MODEL ?: ""
        // Blank parts are dropped, so maker xyz and model A1 give "Xyz A1".
        return listOf(maker, model).filter { it.isNotBlank() }.joinToString(" ").trim()
    }
}
