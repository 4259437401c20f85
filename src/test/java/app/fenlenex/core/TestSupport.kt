package app.fenlenex.core

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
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

/** Waits until a node shows text (or a part of it). */
fun ComposeTestRule.await(text: String, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** Starts MainActivity on a device that has its primary shared storage, as every phone has. */
fun launchApp(): ActivityScenario<MainActivity> {
    ShadowEnvironment.addExternalDir("sdcard")
    return ActivityScenario.launch(MainActivity::class.java)
}
