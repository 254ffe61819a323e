/*
 * Drives the SDK under Robolectric as a host app would. Each test initializes the SDK against a
 * fresh resumed activity. The test then plays the orchestrator page: it calls the JavascriptBridge
 * registered as Android on the orchestrator WebView and reads the last script the SDK evaluated
 * there. Rewards and errors the SDK reports are collected in lists for the assertions. openWindow
 * imitates the page's window.open and must come before a presentation so the survey wall has a
 * WebView to take; openFullScreen then presents a configuration and launches the activity from the
 * intent that was started.
 */
package com.minolin.tapsdk

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentCallbacks2
import android.content.pm.ProviderInfo
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toolbar
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import bridge.JavascriptBridge
import com.minolin.tapsdk.callback.TRContentCallback
import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.callback.TRRewardCallback
import com.minolin.tapsdk.models.PlacementCustomParameters
import com.minolin.tapsdk.models.PlacementCustomParameters.PlacementCustomParametersException
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.TRPlacement
import com.minolin.tapsdk.models.TRReward
import com.minolin.tapsdk.webview.TRWebViewActivity
import kotlinx.serialization.SerializationException
import orchestrator.WebViewChromeClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import state.BackButtonState
import java.time.Duration

/**
 * Runs each job as an app calls the SDK; the test plays the orchestrator page.
 */
@RunWith(RobolectricTestRunner::class)
class MinoLinTest {
    private lateinit var host: ActivityController<Activity>
    /**
     * Filled by the callbacks given to initialize. JUnit makes a new test instance per test, so
     * both lists start empty.
     */
    private val rewards = mutableListOf<TRReward>()
    private val errors = mutableListOf<TRError>()

    /**
     * Read through the orchestrator on each access, because an init payload for a new user
     * replaces the WebView.
     */
    private val page: WebView get() = MinoLin.orchestrator.orcaWebView
    /**
     * Taken from the shadow of the current page, so it is the bridge on whatever WebView the
     * orchestrator holds now.
     */
    private val bridge get() = shadowOf(page).getJavascriptInterface("Android") as JavascriptBridge
    private val lastScript get() = shadowOf(page).lastEvaluatedJavascript
    /**
     * The system density, the same source the SDK uses to turn frame dp into pixels.
     */
    private val density get() = Resources.getSystem().displayMetrics.density

    @Before
    fun initialize() {
        // setup() runs the activity through create, start and resume, so it acts as a running
        // host.
        host = Robolectric.buildActivity(Activity::class.java).setup()
        MinoLin.initialize("token", "user 1", host.get(), object : TRRewardCallback {
            override fun onReward(rewards: List<TRReward>) { this@MinoLinTest.rewards += rewards }
        }, object : TRErrorCallback {
            override fun onError(trError: TRError) { errors += trError }
        })
    }

    /** The page opens a window, as window.open does, and the SDK answers it with a WebView. */
    private fun openWindow(): WebView.WebViewTransport {
        val transport = page.WebViewTransport()
        // The orchestrator holds this message until a presentation fills transport.webView and
        // sends it; the tests then check that WebView by identity.
        val message = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }
        page.webChromeClient!!.onCreateWindow(page, false, true, message)
        return transport
    }

    /**
     * A default argument is evaluated on every call, so each full-screen open gets its own new
     * window unless one is passed in.
     */
    private fun openFullScreen(window: WebView.WebViewTransport = openWindow(), configuration: String = FULL_SCREEN): TRWebViewActivity {
        bridge.presentContent(configuration)
        // nextStartedActivity consumes the intent that presentContent started, and it is null when
        // the dialog path was taken.
        val intent = shadowOf(host.get()).nextStartedActivity
        assertEquals(configuration, intent.getStringExtra("configuration"))
        return Robolectric.buildActivity(TRWebViewActivity::class.java, intent).setup().get()
    }

    /**
     * Minimal implementations of the types the WebView clients receive, needed because the tests
     * call onReceivedError directly.
     */
    private fun error(code: Int, text: String) = object : WebResourceError() {
        override fun getErrorCode() = code
        override fun getDescription() = text
    }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun initializeLoadsTheOrchestratorPage() {
        val metrics = Resources.getSystem().displayMetrics
        // Width by height in dp as floats: for example, 1080x1920 pixels at density 3.0 give
        // 360.0x640.0.
        val dimensions = "${metrics.widthPixels / metrics.density}x${metrics.heightPixels / metrics.density}"
        // dev_platform is android because the Unity player class can't be loaded in this run. user
        // 1 appears URL-encoded as user+1.
        assertEquals(
            "https://sdk-orchestrator.example/?api_token=token&sdk_platform=android&sdk_version=1.0.0" +
                "&dev_platform=android&dev_version=1.0.0&user_identifier=user+1&display_dimensions=$dimensions",
            shadowOf(page).lastLoadedUrl
        )
        assertTrue(page.settings.javaScriptEnabled)
        assertNotNull(bridge)
    }

    @Test
    fun initPayloadRegistersTheObserverAndReloadsForANewUser() {
        val lifecycle = ProcessLifecycleOwner.get().lifecycle as androidx.lifecycle.LifecycleRegistry
        val observers = lifecycle.observerCount
        val loaded = page
        // The first payload registers one process lifecycle observer without reloading, and the
        // lenient Json ignores the unknown extra key.
        bridge.onInitPayload("""{"status":1,"user_identifier":"user 1","extra":true}""")
        assertSame(loaded, page)
        assertEquals(observers + 1, lifecycle.observerCount)

        // A user_identifier that differs from the one given to initialize makes the orchestrator
        // load a new WebView carrying the new identifier.
        bridge.onInitPayload("""{"user_identifier":"user 2"}""")
        assertNotSame(loaded, page)
        assertTrue(shadowOf(page).lastLoadedUrl.contains("&user_identifier=user+2&"))
    }

    @Test
    fun showContentForPlacementSendsTagAndParameters() {
        val parameters = PlacementCustomParameters().fromMap(mapOf("level" to "3"))
        MinoLin.showContentForPlacement("home \"a\"", RecordingContent(), parameters)
        // Parameters appear as a JSON object literal, and the tag keeps its escaped quotes.
        assertEquals("""showContentForPlacement("home \"a\"", {"level":"3"})""", lastScript)
        MinoLin.showContentForPlacement("home", RecordingContent())
        assertEquals("""showContentForPlacement("home", null)""", lastScript)
    }

    @Test
    fun placementCustomParametersKeepTheirLimits() {
        val parameters = PlacementCustomParameters()
        // The limits shown: at most 5 entries, a non-empty key, and a non-null value of up to 256
        // characters; an empty value is allowed.
        val ok = parameters.fromMap(mapOf("a" to "x".repeat(256), "b" to ""))
        assertEquals(2, ok.toJson().length())
        val tooMany = (1..6).associate { "k$it" to "v" }
        for (map in listOf(tooMany, mapOf("" to "v"), mapOf("k" to null), mapOf("k" to "x".repeat(257)))) {
            assertThrows(PlacementCustomParametersException::class.java) { parameters.fromMap(map) }
        }
        repeat(5) { parameters.addParameter(PlacementCustomParameters.PlacementParameter("k$it", "v")) }
        assertThrows(PlacementCustomParametersException::class.java) {
            parameters.addParameter(PlacementCustomParameters.PlacementParameter("k5", "v"))
        }
        // An exact count of 5 shows that parameters held none of the fromMap entries when
        // addParameter began, and that the rejected sixth entry was not kept.
        assertEquals(5, parameters.toJson().length())
    }

    @Test
    fun fullScreenPresentationTakesTheWindowAndFollowsThePage() {
        val transport = openWindow()
        val activity = openFullScreen(transport)
        // The activity shows the very WebView handed to the page's window, and its width is the
        // 300 dp frame in pixels.
        assertSame(activity.webView, transport.webView)
        assertEquals((300 * density).toInt(), activity.webView.layoutParams.width)

        // The toolbar is the first child of the layout holding the WebView; its title and colour
        // come from navigation_bar in FULL_SCREEN.
        val toolbar = (activity.webView.parent as LinearLayout).getChildAt(0) as Toolbar
        assertEquals("Surveys", toolbar.title)
        assertEquals(Color.parseColor("#336699"), (toolbar.background as ColorDrawable).color)
        assertNotNull(toolbar.navigationIcon)
        val children = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
        // A Reload text view is expected even though FULL_SCREEN names no reload item.
        assertTrue(children.any { it is TextView && it.text == "Reload" })

        // Before the page reports any state, back asks the page to close the survey wall instead
        // of leaving the activity.
        activity.onBackPressed()
        assertEquals("closeSurveyWall()", lastScript)

        // Once the state is initialized, the toolbar's single image button opens the abandon
        // dialog, titled from abandon_nav_item.
        bridge.onPresentationStateChanged("initialized")
        children.filterIsInstance<ImageButton>().single().performClick()
        assertEquals("Leave?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)

        // closed reaches the activity through the orchestrator's listener and finishes it.
        bridge.onPresentationStateChanged("closed")
        assertTrue(activity.isFinishing)

        // A navigation bar with only show and title still gives a titled toolbar, although it has
        // no colour, abandon item or frame.
        val plain = openFullScreen(configuration = """{"navigation_bar":{"show":1,"title":"Plain"}}""")
        assertEquals("Plain", ((plain.webView.parent as LinearLayout).getChildAt(0) as Toolbar).title)
    }

    @Test
    fun abandonDialogActionAbandonsAndDismissLeavesTheSurveyOpen() {
        val activity = openFullScreen()
        bridge.onPresentationStateChanged("initialized")
        // In state initialized, back opens the abandon dialog and evaluates no script, so the
        // script recorded next is the one the baseline for the button checks.
        activity.onBackPressed()
        val before = lastScript
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Idling runs the messages the click posted, such as the dialog's dismissal, before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        // The negative button only closes the dialog; the positive one sends abandonSurvey().
        assertEquals(before, lastScript)

        activity.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("abandonSurvey()", lastScript)
    }

    @Test
    fun dialogPresentationIsSizedAndFollowsThePageAndTheActivity() {
        val transport = openWindow()
        // With no navigation bar the dialog path is taken, and the 300 by 400 dp frame becomes the
        // window's pixel size.
        bridge.presentContent("""{"webview":{"frame":{"width":300,"height":400}}}""")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The dialog's decor view is the root of the transport's WebView, so the window the page
        // opened sits inside the dialog.
        assertSame(dialog.window!!.decorView, transport.webView!!.rootView)
        assertEquals((300 * density).toInt(), dialog.window!!.attributes.width)
        assertEquals((400 * density).toInt(), dialog.window!!.attributes.height)

        // The activity lifecycle callbacks registered for the dialog hide it on pause and show it
        // again on resume.
        host.pause()
        assertFalse(dialog.isShowing)
        host.resume()
        assertTrue(dialog.isShowing)

        bridge.onPresentationStateChanged("placement_ready")
        // In dialog mode the reported states end up in the SDK object's backButtonState.
        assertSame(BackButtonState.PlacementReady, MinoLin.backButtonState)
        bridge.onPresentationStateChanged("initialized")
        assertSame(BackButtonState.Initialized, MinoLin.backButtonState)
        bridge.onPresentationStateChanged("closed")
        assertFalse(dialog.isShowing)
    }

    @Test
    fun pageInputThatIsNotUnderstoodChangesNothing() {
        val states = mutableListOf<BackButtonState>()
        MinoLin.setOrchestratorWebViewCallback { states += it }
        // An unknown state reaches no listener.
        bridge.onPresentationStateChanged("minimized")
        assertTrue(states.isEmpty())

        openWindow()
        // Malformed configuration throws out of presentContent after the raw text was stored, and
        // neither an activity nor a dialog is started.
        assertThrows(SerializationException::class.java) { bridge.presentContent("{navigation_bar") }
        assertEquals("{navigation_bar", MinoLin.configurationString)
        assertEquals(null, shadowOf(host.get()).nextStartedActivity)
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun rewardsReachTheAppWithTheirPayoutEventType() {
        // payoutEventType arrives as a number in the second element and is read as the text "3".
        // Missing fields take TRReward's constructor defaults, and the unknown x is skipped.
        bridge.onReward(
            """[{"transactionIdentifier":"t1","currencyName":"Coins","rewardAmount":5,"payoutEventType":"profile","x":1},
               {"transactionIdentifier":"t2","payoutEventType":3}]"""
        )
        assertEquals(
            listOf(
                TRReward("t1", null, "Coins", 5, "profile", null),
                TRReward("t2", payoutEventType = "3")
            ),
            rewards
        )
    }

    @Test
    fun contentShownAndDismissedReachTheAppWithoutAReload() {
        val loaded = page
        val content = RecordingContent()
        MinoLin.showContentForPlacement("home", content)
        // The nested offer and error objects decode into the placement, and neither event reloads
        // the page.
        bridge.onContentShown("""{"tag":"home","offer":{"offer_event":{"id":7}}}""")
        bridge.onContentDismissed("""{"tag":"home","error":{"error_code":1,"message":"gone"}}""")
        assertSame(loaded, page)
        assertEquals(listOf("shown home", "dismissed home"), content.events)
        assertEquals(7, content.placements[0].offer?.offerEvent?.id)
        assertEquals(TRError(1, "gone"), content.placements[1].error)
    }

    @Test
    fun pageErrorsReachTheAppAndConsoleErrorsAtMostOnceIn5Seconds() {
        // A load error is reported with the WebView's own code and text.
        page.webViewClient.onReceivedError(page, request("https://sdk-orchestrator.example/"), error(-2, "net::ERR_NAME_NOT_RESOLVED"))
        val chrome = page.webChromeClient as WebViewChromeClient
        fun log(text: String, level: ConsoleMessage.MessageLevel = ConsoleMessage.MessageLevel.ERROR) =
            chrome.onConsoleMessage(ConsoleMessage(text, "page.js", 1, level))
        log("first")
        log("second")
        log("warning", ConsoleMessage.MessageLevel.WARNING)
        // Moving lastErrorTime back 5001 ms acts as if more than 5 seconds had passed, so third is
        // reported. second came too soon after first, and the warning is not at error level.
        chrome.lastErrorTime -= 5001
        log("third")
        assertEquals(
            listOf(TRError(-2, "net::ERR_NAME_NOT_RESOLVED"), TRError(6004, "JS Error: first"), TRError(6004, "JS Error: third")),
            errors
        )
    }

    @Test
    fun appLifecycleReachesThePage() {
        // The host app's merged manifest starts ProcessLifecycleOwner through androidx.startup.
        val app = host.get().application
        // Registers androidx.startup's provider with ProcessLifecycleInitializer in its metadata.
        // AppInitializer's cached instance is then cleared so a fresh one reads that metadata, and
        // the provider is started so ProcessLifecycleOwner tracks activities.
        shadowOf(app.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            name = InitializationProvider::class.java.name
            packageName = app.packageName
            authority = "${app.packageName}.androidx-startup"
            metaData = Bundle().apply { putString(ProcessLifecycleInitializer::class.java.name, "androidx.startup") }
        })
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // The init payload registers the SDK's observer on the now-running process lifecycle.
        bridge.onInitPayload("""{"user_identifier":"user 1"}""")

        val foreground = Robolectric.buildActivity(Activity::class.java).setup()
        // A newly resumed activity reports foreground. ProcessLifecycleOwner delays the background
        // event after a stop, so the looper is idled for a second. A critical memory trim reports
        // low memory.
        assertEquals("appDidBecomeActive()", lastScript)
        foreground.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("appDidEnterBackground()", lastScript)
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
        assertEquals("outOfMemoryWarning()", lastScript)
    }

    @Test
    fun surveyWallPagesReportEveryFinishedPageAndError() {
        // Each wall page reports its finished URL, then its load error, to the page; null text
        // stands where there is no error.
        fun reports(wall: WebView, expected: List<String>) {
            wall.loadUrl("https://wall.example/s/1")
            wall.webViewClient.onPageFinished(wall, "https://wall.example/s/1")
            val finished = lastScript
            wall.webViewClient.onReceivedError(wall, request("https://wall.example/s/1"), error(-6, "it's down"))
            assertEquals(expected, listOf(finished, lastScript))
        }
        // The full-screen client wraps every value in single quotes and escapes an apostrophe with
        // a backslash.
        reports(
            openFullScreen().webView, listOf(
                "handleSurveyWallRedirect('https://wall.example/s/1', 'null', 'null')",
                "handleSurveyWallRedirect('https://wall.example/s/1', 'it\\'s down', '-6')"
            )
        )
        val dialogWindow = openWindow()
        // {} has no navigation bar, so this takes the dialog path and fills dialogWindow.webView.
        bridge.presentContent("{}")
        // The dialog client JSON-quotes the URL and the message, escaping slashes, while the code
        // stays in single quotes.
        reports(
            dialogWindow.webView!!, listOf(
                """handleSurveyWallRedirect("https:\/\/wall.example\/s\/1", "null", 'null')""",
                """handleSurveyWallRedirect("https:\/\/wall.example\/s\/1", "it's down", '-6')"""
            )
        )
    }

    /**
     * Records each callback as text and keeps the placements so their fields can be checked.
     */
    private class RecordingContent : TRContentCallback {
        val events = mutableListOf<String>()
        val placements = mutableListOf<TRPlacement>()
        override fun onContentShown(placement: TRPlacement) { events += "shown ${placement.tag}"; placements += placement }
        override fun onContentDismissed(placement: TRPlacement) { events += "dismissed ${placement.tag}"; placements += placement }
    }

    companion object {
        /**
         * show 1 selects the full-screen path, and the abandon modal supplies the dialog texts.
         */
        const val FULL_SCREEN = """{"navigation_bar":{"show":1,"title":"Surveys","background_color":"#336699",
            "abandon_nav_item":{"title":"Leave?","abandon_modal":{"message":"Progress is lost","action_title":"Leave",
            "dismiss_title":"Stay"}}},"webview":{"frame":{"width":300,"height":400},"scrolling":1}}"""
    }
}
