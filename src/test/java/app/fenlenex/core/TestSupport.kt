package app.fenlenex.core

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowEnvironment
import stubs.CoreApiStub

/** One stand-in server for the whole test run. */
val stub: CoreApiStub by lazy {
    CoreApiStub(listOf("acme:ana@acme.test:secret", "acme:bob@acme.test:secret2:123456")).start()
}

/** Logs ana in against the stand-in and saves the session, as a past start would have. */
fun saveSession(): AuthState {
    val response = runBlocking {
        CoreApi(stub.url).login("acme", "ana@acme.test", "secret", "test-device", "Test", "").getOrThrow()
    }
    val state = AuthState(stub.url, response.tenantSlug, response.accessToken, response.refreshToken, response.expiresAt, response.userName, response.isAdmin)
    AuthStore(ApplicationProvider.getApplicationContext()).save(state)
    return state
}

/** Fills the login form and taps its button. */
fun ComposeTestRule.typeLogin(url: String, tenant: String, email: String, password: String, code: String = "") {
    onNodeWithText("Serveur").performTextInput(url)
    onNodeWithText("Tenant").performTextInput(tenant)
    onNodeWithText("E-mail").performTextInput(email)
    onNodeWithText("Mot de passe").performTextInput(password)
    onNodeWithText("Code 2FA (optionnel)").performTextInput(code)
    onNodeWithText("Se connecter").performScrollTo().performClick()
}

/** Waits until a node shows text (or a part of it). */
fun ComposeTestRule.await(text: String, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** Starts MainActivity on a device that has its primary shared storage, as every phone has. */
fun launchApp(): ActivityScenario<MainActivity> {
    ShadowEnvironment.addExternalDir("sdcard")
    return ActivityScenario.launch(MainActivity::class.java)
}
