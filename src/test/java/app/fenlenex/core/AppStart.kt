package app.fenlenex.core

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command's run (not a test): MainActivity under Robolectric against the server at
 * core.url. Prints the screen's text, logs in when core.login is "EMAIL PASSWORD", and saves a PNG
 * of each screen when Robolectric runs with native graphics.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val scenario = launchApp()
        show(scenario, "login")
        val login = System.getProperty("core.login").orEmpty().split(' ')
        if (login.size != 2) return
        rule.typeLogin(System.getProperty("core.url"), "", login[0], login[1])
        Thread.sleep(3000)
        show(scenario, "main")
    }

    private fun show(scenario: ActivityScenario<MainActivity>, name: String) {
        rule.waitForIdle()
        val texts = rule.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(it.config.getOrNull(SemanticsProperties.EditableText)) }
            .filter { it.isNotEmpty() }
        println("== $name screen: " + texts.joinToString(" | "))
        if (System.getProperty("robolectric.graphicsMode") != "NATIVE") return
        scenario.onActivity {
            val view = it.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/$name.png").outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
            println("== saved target/$name.png")
        }
    }
}
