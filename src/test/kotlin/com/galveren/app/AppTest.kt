/*
 * Drives the whole app under Robolectric. Each test stores TestApi answers, launches MainActivity,
 * then works the Compose UI by its texts and content descriptions and reads toasts from
 * ShadowToast. Answers have to be in place before launch, since Home requests locations as soon as
 * it shows, and every check waits for text because replies arrive off the main thread. The rule
 * order puts drainMainLooper outermost, so its after() runs once the compose rule has torn down.
 */
package com.galveren.app

import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import com.galveren.app.data.SettingsManager
import com.galveren.app.data.dataStore
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import androidx.core.view.descendants
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppTest {
    // Effects resume on the test's main thread, as they do on Android's main dispatcher
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1) val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    // Compose's main-thread dispatcher outlives the test: it is run dry before Robolectric drops the
    // main looper's queue, or it stalls in every later test
    @get:Rule(order = 0) val drainMainLooper = object : ExternalResource() {
        override fun after() = shadowOf(Looper.getMainLooper()).idle()
    }
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * The default answer lists DE with two servers and NL with one; a test passes other JSON to
     * change the Home list.
     */
    private fun launch(locations: String = TestApi.LOCATIONS) {
        TestApi.answers["/api/get_locations.php"] = locations
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Closing destroys the activity, so BrowserScreen's dispose effect stops any local proxy a
     * test started.
     */
    @After fun close() = scenario.close()

    /**
     * Polls for up to five seconds for any node whose text equals the given string.
     */
    private fun waitForText(text: String) = compose.waitUntil(5000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun homeListsTheServersLocations() {
        launch()
        waitForText("NL")
        compose.onNodeWithText("GalveRen").assertExists()
        // The card's selectable modifier is what gives it the Selected state.
        compose.onNodeWithText("DE").performClick().assertIsSelected()
    }

    private fun connect() {
        // The answer is stored before launch; "New tab" exists only on BrowserScreen, so seeing it
        // proves the switch away from Home.
        TestApi.answers["/api/get_connection.php"] = """{"success":true,"proxy":${TestApi.PROXY}}"""
        launch()
        waitForText("DE")
        compose.onNodeWithText("DE").performClick()
        compose.onNodeWithText("Connect").performClick()
        compose.waitUntil(5000) {
            compose.onAllNodes(hasContentDescription("New tab")).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun connectingToTheSelectedLocationOpensTheBrowser() {
        connect()
        // The selected location's code travels as the country query.
        assertEquals("GET /api/get_connection.php?country=DE", TestApi.requests.last())
    }

    @Test
    fun connectWithNothingSelectedAsksForALocation() {
        launch()
        waitForText("DE")
        compose.onNodeWithText("Connect").performClick()
        assertEquals("Please select a location first", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusedConnectionShowsTheErrorAndStaysHome() {
        // A refused reply must leave Home usable: the button enabled again and NL still selected,
        // since the selection is held by GalveRenApp.
        TestApi.answers["/api/get_connection.php"] = """{"success":false,"proxy":null,"error":"no proxy"}"""
        launch()
        waitForText("NL")
        compose.onNodeWithText("NL").performClick()
        compose.onNodeWithText("Connect").performClick()
        compose.waitUntil(5000) { ShadowToast.getTextOfLatestToast() == "API error: no proxy" }
        compose.onNodeWithText("Connect").assertIsEnabled()
        compose.onNodeWithText("NL").assertIsSelected()
    }

    @Test
    fun failedLoadShowsTheError() {
        launch("""{"success":false,"locations":[],"is_premium":false,"error":"down"}""")
        compose.waitUntil(5000) { ShadowToast.getTextOfLatestToast() == "API error: down" }
    }

    private fun typeDnsInSettings(dns: String) {
        launch()
        compose.onNodeWithContentDescription("Settings").performClick()
        // onNode needs exactly one match, so Settings must hold a single editable field.
        compose.onNode(hasSetTextAction()).performTextReplacement(dns)
        waitForText(dns)
    }

    @Test
    fun settingsSavesTheDnsAndReturnsHome() {
        typeDnsInSettings("1.1.1.1")
        // The first clickable node in the tree is taken to be the Settings back button.
        compose.onAllNodes(hasClickAction()).onFirst().performClick()
        compose.onNodeWithText("Connect").assertExists()
        compose.onNodeWithContentDescription("Settings").performClick()
        // Reopening Settings reads the value back, which shows it was saved and not only
        // displayed.
        waitForText("1.1.1.1")
    }

    @Test
    fun dnsKeepsCharactersTypedBeforeTheSaveIsReadBack() {
        typeDnsInSettings("1")
        // An edit of the test's own holds the store, so no save is read back while "2" and "3" are typed
        val context = ApplicationProvider.getApplicationContext<Context>()
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
        GlobalScope.launch(Dispatchers.IO) { context.dataStore.edit { held.countDown(); release.await() } }
        held.await()
        compose.onNode(hasSetTextAction()).performTextInput("2")
        compose.onNode(hasSetTextAction()).performTextInput("3")
        release.countDown()
        // All three characters must survive, so no stale read of "1" may overwrite the field.
        waitForText("123")
        compose.waitUntil(5000) { runBlocking { SettingsManager(context).dnsPrimary.first() } == "123" }
    }

    @Test
    fun savedLanguageIsApplied() {
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("settings", Context.MODE_PRIVATE)
            .edit().putString("language", "de").commit()
        launch()
        scenario.onActivity { assertEquals("de", it.resources.configuration.locales[0].language) }
    }

    private fun webView(): WebView {
        var found: WebView? = null
        compose.waitUntil(5000) {
            // onActivity runs on the main thread, so the view tree is searched there and the
            // result is passed out through found.
            scenario.onActivity { found = (it.window.decorView as ViewGroup).descendants.filterIsInstance<WebView>().firstOrNull() }
            found != null
        }
        return found!!
    }

    @Test
    fun browserTabsOpenSelectAndClose() {
        connect()
        // Robolectric's WebView shadow records each load, so the requested URL can be checked
        // without a network.
        assertEquals("https://www.google.com", shadowOf(webView()).lastLoadedUrl)
        compose.onNode(hasSetTextAction()).performTextReplacement("http://a.test/")
        compose.onNode(hasSetTextAction()).performImeAction()
        assertEquals("http://a.test/", shadowOf(webView()).lastLoadedUrl)

        compose.onNodeWithContentDescription("New tab").performClick()
        // The tab count button shows "2"; tapping it opens the overview, where each tab has a
        // close button.
        compose.onNodeWithText("2").performClick()
        compose.onAllNodesWithContentDescription("Close tab").assertCountEquals(2)
        // Tapping the first tab's card makes it active again, so the address field shows its url.
        compose.onNodeWithText("http://a.test/").performClick()
        compose.onNode(hasSetTextAction()).assertTextEquals("http://a.test/")

        compose.onNodeWithText("2").performClick()
        // Closing the first card removes the first tab, whose url then no longer appears.
        compose.onAllNodesWithContentDescription("Close tab").onFirst().performClick()
        compose.onAllNodesWithContentDescription("Close tab").assertCountEquals(1)
        compose.onNodeWithText("http://a.test/").assertDoesNotExist()
    }
}
