package app.fenlenex.core

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Process
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.Settings
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Instant
import org.apache.commons.codec.binary.Hex
import org.apache.commons.codec.digest.Blake3
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackupTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefix get() = mobilePrefix(context)

    @Before
    fun start() {
        stub.files.clear()
        saveSession()
    }

    private fun click(text: String) = rule.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    private fun openBackup(): ActivityScenario<MainActivity> = launchApp().also { rule.onNodeWithText("Резерв").performClick() }

    @Test
    fun aPickedFolderIsBackedUpKeptAcrossStartsRestoredAndRemoved() {
        val tree = TreeProvider.register()
        File(tree.base, "Notes/sub").mkdirs()
        File(tree.base, "Notes/a.txt").writeText("alpha")
        File(tree.base, "Notes/sub/b c.txt").writeText("beta")
        val scenario = openBackup()
        click("Ajouter un dossier")
        scenario.onActivity {
            val picker = shadowOf(it).nextStartedActivityForResult
            val tree = DocumentsContract.buildTreeDocumentUri(TreeProvider.AUTHORITY, "Notes")
            shadowOf(it).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tree))
        }
        click("Sauvegarder")
        rule.await("Notes: 2 fichiers sauvegardes")
        val stored = stub.files.getValue("acme").getValue(prefix + "Notes/sub/b c.txt")
        assertEquals(Hex.encodeHexString(Blake3.hash("beta".toByteArray())), stored.hash)
        assertEquals(Instant.ofEpochMilli(File(tree.base, "Notes/sub/b c.txt").lastModified()).toString(), stored.modifiedUtc)

        rule.onNodeWithText("Облако").performClick()
        rule.onNodeWithContentDescription("Actualiser").performClick()
        rule.onNodeWithText("Mobile").performClick()
        rule.await("Notes")

        File(tree.base, "Notes").deleteRecursively()
        File(tree.base, "Notes").mkdirs()
        scenario.recreate()
        rule.onNodeWithText("Резерв").performClick()
        click("Restaurer")
        rule.await("Notes: 2 fichiers restaures")
        assertEquals("beta", File(tree.base, "Notes/sub/b c.txt").readText())
        assertEquals("alpha", File(tree.base, "Notes/a.txt").readText())

        click("Retirer")
        rule.onNodeWithText("Notes").assertDoesNotExist()
    }

    @Test
    fun fullStorageAsksForAccessThenBacksUpAndRestores() {
        val appOps = context.getSystemService(AppOpsManager::class.java)
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.packageName, AppOpsManager.MODE_ERRORED)
        val scenario = openBackup()
        click("Sauver stockage")
        rule.onNodeWithText("Autoriser").performClick()
        scenario.onActivity { assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(it).nextStartedActivity.action) }

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.packageName, AppOpsManager.MODE_ALLOWED)
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        val file = File(Environment.getExternalStorageDirectory(), "Documents/plan.txt").apply { parentFile!!.mkdirs(); writeText("plan") }
        click("Sauver stockage")
        rule.await("Stockage: 1 fichiers sauvegardes")
        file.delete()
        click("Restaurer stockage")
        rule.await("Stockage: 1 fichiers restaures")
        assertEquals("plan", file.readText())
    }

    @Test
    fun galleryBacksUpPhotosAndVideosAndRestoresThemIntoMediaStore() {
        val media = MediaProvider.register()
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "p1.jpg", "DCIM/Camera/", "photo".toByteArray())
        media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v1.mp4", "Movies/", "video".toByteArray())
        openBackup()
        click("Galerie")
        rule.await("Photos + Videos: 1 fichiers sauvegardes; 1 fichiers sauvegardes")
        assertEquals(setOf(prefix + "Photos/DCIM/Camera/p1.jpg", prefix + "Videos/Movies/v1.mp4"), stub.files.getValue("acme").keys)

        media.items.clear()
        click("Restaurer photo")
        rule.await("Photos: 1 fichiers restaures")
        click("Restaurer video")
        rule.await("Videos: 1 fichiers restaures")
        val restored = media.items.values.associate { it.collection to "${it.relativePath}/${it.name}=${it.file.readText()}" }
        assertEquals(mapOf("images" to "DCIM/Camera/p1.jpg=photo", "video" to "Movies/v1.mp4=video"), restored)
    }
}
