package app.fenlenex.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun start() {
        stub.names.clear()
        stub.avatars.clear()
        saveSession()
    }

    private fun openSettings() = launchApp().also { rule.onNodeWithText("Настройки").performClick() }

    @Test
    fun aNewNameAndAvatarAreSavedAndShownAgainAfterARestart() {
        val image = File.createTempFile("avatar", ".png").apply { ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", this) }
        val scenario = openSettings()
        rule.onNodeWithText("Nom").performTextReplacement("Ana Lopez")
        rule.onNodeWithText("Choisir un avatar").performClick()
        scenario.onActivity {
            val picker = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        }
        rule.onNodeWithText("Enregistrer le profil").performScrollTo().performClick()
        rule.await("Profil enregistre")
        assertEquals("Ana Lopez", stub.names["acme/ana@acme.test"])
        assertArrayEquals(image.readBytes(), stub.avatars["acme/ana@acme.test"])

        scenario.recreate()
        rule.onNodeWithText("Настройки").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Avatar de Ana Lopez").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Nom").assertTextContains("Ana Lopez")
    }

    @Test
    fun theThemeChoiceAppliesAtOnceAndSurvivesARestart() {
        val scenario = openSettings()
        rule.onNodeWithText("Sombre").performScrollTo().performClick()
        assertEquals(ThemeMode.Dark, themeModeState.value)
        themeModeState.value = ThemeMode.System
        scenario.recreate()
        rule.onNodeWithText("Настройки").performClick()
        rule.onNodeWithText("Sombre").assertIsSelected()
        assertEquals(ThemeMode.Dark, themeModeState.value)
    }

    @Test
    fun updateReloadsTheProfileAndTheFiles() {
        stub.files.clear()
        openSettings()
        rule.await("Compte")
        stub.names["acme/ana@acme.test"] = "Renamed on server"
        stub.put("acme", "late.txt", "x".toByteArray())
        rule.onNodeWithText("Mettre a jour").performScrollTo().performClick()
        rule.await("Renamed on server")
        rule.onNodeWithText("Облако").performClick()
        rule.await("1 fichiers")
    }
}
