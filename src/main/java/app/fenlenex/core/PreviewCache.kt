/*
 * Caches decoded preview bitmaps in Compose state maps, so readers recompose when entries change,
 * and tracks which keys are loading. Eviction is first in, first out by insertion order, capped at
 * 80 entries.
 */
package app.fenlenex.core

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.graphics.ImageBitmap

class PreviewCache {
    private val maxEntries = 80
    private val order = ArrayDeque<String>()
    private val items = mutableStateMapOf<String, ImageBitmap>()
    private val loading = mutableStateMapOf<String, Boolean>()

    fun keyFor(file: RemoteFile): String {
        // Including the stamp gives a refreshed preview a new key and leaves the old entry to age
        // out.
        val previewStamp = file.previewUpdatedUtc.orEmpty()
        return "${file.path}|$previewStamp"
    }

    fun get(key: String): ImageBitmap? = items[key]

    fun contains(key: String): Boolean = items.containsKey(key)

    fun isLoading(key: String): Boolean = loading[key] == true

    fun markLoading(key: String, value: Boolean) {
        if (value) loading[key] = true else loading.remove(key)
    }

    fun put(key: String, bitmap: ImageBitmap) {
        // Replacing an existing key keeps its queue position, so putting it again does not renew
        // its age.
        if (!items.containsKey(key)) order.addLast(key)
        items[key] = bitmap
        // Evict the oldest entries once the cache grows past its limit
        while (order.size > maxEntries) {
            val oldest = order.removeFirst()
            items.remove(oldest)
            loading.remove(oldest)
        }
    }

    fun clear() {
        items.clear()
        loading.clear()
        order.clear()
    }
}
