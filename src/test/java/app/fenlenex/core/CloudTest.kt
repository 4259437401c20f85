package app.fenlenex.core

import android.graphics.Bitmap
import android.os.Environment
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun names(entries: List<CloudEntry>) = entries.map {
        when (it) {
            is CloudEntry.Folder -> it.name + "/"
            is CloudEntry.FileItem -> it.name
        }
    }

    @Test
    fun entriesPutFoldersFirstAndSplitTheScopesAtTheMobilePrefix() {
        val files = listOf("b.txt", "a/y/z.txt", "a/x.txt", "mobile/dev/m.txt", "mobile/other/o.txt").map { RemoteFile(it, "", 1, "") }
        assertEquals(listOf("a/", "mobile/", "b.txt"), names(cloudEntries(files, CloudScope.PcSync, "mobile/dev/", "")))
        assertEquals(listOf("other/"), names(cloudEntries(files, CloudScope.PcSync, "mobile/dev/", "mobile/")))
        assertEquals(listOf("y/", "x.txt"), names(cloudEntries(files, CloudScope.PcSync, "mobile/dev/", "a/")))
        assertEquals(listOf("m.txt"), names(cloudEntries(files, CloudScope.MobileBackup, "mobile/dev/", "mobile/dev/")))
        assertEquals(listOf("a/", "", "mobile/dev/"), listOf(parentPath("a/y/"), parentPath("a/"), parentPath("mobile/dev/x/")))
    }

    @Test
    fun segmentsAreSanitizedAndThePreviewCacheDropsItsOldestEntryPastEighty() {
        assertEquals(listOf("a_b_c d.txt", "_"), listOf(sanitizeSegment(" a/b:c d.txt "), sanitizeSegment(" ")))
        val cache = PreviewCache()
        val files = (0..80).map { RemoteFile("f$it.png", "", 1, "", true, "t") }
        files.forEach { cache.put(cache.keyFor(it), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).asImageBitmap()) }
        assertEquals(listOf(false, true), listOf(cache.contains("f0.png|t"), cache.contains(cache.keyFor(files[80]))))
    }

    @Test
    fun foldersScopesPreviewAndDownloadWorkFromTheScreen() {
        stub.files.clear()
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        stub.put("acme", "docs/img/pic.png", png)
        stub.put("acme", "docs/a.txt", "hello".toByteArray())
        stub.put("acme", mobilePrefix(ApplicationProvider.getApplicationContext()) + "phone.txt", "m".toByteArray())
        saveSession()
        launchApp()
        rule.await("3 fichiers")
        rule.onNodeWithText("phone.txt").assertDoesNotExist()
        rule.onNodeWithText("docs").performClick()
        rule.onNodeWithText("img").performClick()
        rule.onNodeWithText("Apercu").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Apercu de docs/img/pic.png").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Retour", substring = true).performClick()
        rule.onNodeWithText("Telecharger").performScrollTo().performClick()
        rule.await("Telecharge dans")
        assertEquals("hello", File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "a.txt").readText())
        rule.onNodeWithText("Mobile").performClick()
        rule.onNodeWithText("phone.txt").assertExists()
        rule.onNodeWithText("docs").assertDoesNotExist()
    }
}

