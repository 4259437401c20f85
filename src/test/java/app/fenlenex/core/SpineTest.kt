package app.fenlenex.core

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SpineTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val authStore get() = AuthStore(ApplicationProvider.getApplicationContext())

    @Test
    fun loginWithTenantAndTwoFactorCodeOpensTheMainScreenAndSavesTheSession() {
        launchApp()
        rule.typeLogin(stub.url, "acme", "bob@acme.test", "secret2", "123456")
        rule.await("fichiers")
        rule.onNodeWithText("Облако").assertExists()
        assertEquals("bob@acme.test", authStore.load()?.userName)
    }

    @Test
    fun serverUrlsAreNormalized() {
        assertEquals(
            listOf("https://core.test", "http://core.test/api", "https://core-api.example"),
            listOf(normalizeBaseUrl(" core.test/ "), normalizeBaseUrl("http://core.test/api"), normalizeBaseUrl("  ")),
        )
    }

    @Test
    fun wrongPasswordOnTheTenantlessPathShowsTheHttp401Message() {
        launchApp()
        rule.typeLogin(stub.url, "", "ana@acme.test", "wrong")
        rule.await("HTTP 401: invalid credentials")
        assertNull(authStore.load())
    }

    @Test
    fun savedSessionAndThemeApplyAtStartAndLogoutReturnsToLogin() {
        saveSession()
        ThemeStore(ApplicationProvider.getApplicationContext()).save(ThemeMode.Dark)
        launchApp()
        rule.await("fichiers")
        assertEquals(ThemeMode.Dark, themeModeState.value)
        rule.onNodeWithContentDescription("Deconnexion").performClick()
        rule.await("Se connecter")
        assertNull(authStore.load())
    }

    @Test
    fun anExpiredTokenIsRefreshedSavedAndTheCallRetried() {
        stub.files.clear()
        stub.avatars.clear()
        stub.names["acme/ana@acme.test"] = "Ana"
        val first = saveSession()
        launchApp()
        rule.await("0 fichiers")
        rule.await("Ana - acme") // the profile call is done, so it can't spend the refresh token first
        stub.tokens.clear()
        stub.put("acme", "new.txt", "x".toByteArray())
        rule.onNodeWithContentDescription("Actualiser").performClick()
        rule.await("1 fichiers")
        assertNotEquals(first.accessToken, authStore.load()?.accessToken)
    }

    @Test
    fun bottomBarSwitchesSections() {
        saveSession()
        launchApp()
        rule.onNodeWithText("Резерв").performClick()
        rule.onNodeWithText("Ajouter un dossier").assertExists()
        rule.onNodeWithText("Настройки").performClick()
        rule.onNodeWithText("Compte").assertExists()
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp")
    fun wideScreenUsesTheRail() {
        saveSession()
        launchApp()
        rule.onNodeWithText("SCIT").assertExists()
        rule.onNodeWithText("Настройки").performClick()
        rule.onNodeWithText("Compte").assertExists()
    }
}
