/*
 * Owns the WebView that hosts the orchestrator page and wires it to the app's callbacks.
 * Construction schedules loadWebView on the UI thread. loadWebView builds the page URL from
 * manifest meta-data, the SDK version and screen size, then configures the view, attaches the
 * bridge and clients, and loads the URL. The bridge calls back through PresentationHandler and
 * InitPayloadHandler, which read presentationListener or change userIdentifier and trigger another
 * loadWebView. evaluateJavascript needs orcaWebView to be assigned before its posted block runs.
 */
package orchestrator

import android.app.Activity
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Message
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import bridge.JavascriptBridge
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.callback.TRContentCallback
import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.callback.TRRewardCallback
import java.net.URLEncoder
import app.survey.ConfigurationPresenter
import state.BackButtonState

class Orchestrator(
    private val apiToken: String,
    var userIdentifier: String?,
    val activity: Activity,
    val presentationCallback: ConfigurationPresenter,
    val rewardCallback: TRRewardCallback,
    @JvmField val errorCallback: TRErrorCallback
) {
    /**
     * Assigned, and replaced on every call, by loadWebView, which destroys the one it replaces.
     * Init runs that call on the UI thread.
     */
    lateinit var orcaWebView: WebView

    var surveyWallCallback: TRContentCallback? = null
    /**
     * PresentationHandler forwards back-button states here, and they are dropped while this is
     * null.
     */
    var presentationListener: ((state: BackButtonState) -> Unit)? = null

    private val presentationHandler = PresentationHandler(this)
    private val initPayloadHandler = InitPayloadHandler(this)

    @JvmField var message: Message? = null

    init {
        activity.runOnUiThread {
            loadWebView()
        }
    }

    private fun logJsResult(message: String) {
        Log.d("Evaluate JS Result", message)
    }

    private fun evaluateOnWebView(orcaScript: String) {
        // The script's result arrives as a JSON string and is only logged.
        orcaWebView.evaluateJavascript(orcaScript, ::logJsResult)
    }

    fun evaluateJavascript(orcaScript: String) {
        Log.d("TROrchestrator", "evaluateJavascript: $orcaScript")
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, since WebView must be used from that thread.
        activity.runOnUiThread {
            evaluateOnWebView(orcaScript)
        }
    }

    fun loadWebView() {
        // The isInitialized check avoids the lateinit exception on the first call, and later calls
        // release the old view before replacing it.
        if (::orcaWebView.isInitialized) orcaWebView.destroy()
        orcaWebView = WebView(activity)

        // Resolves to null when the meta-data can't be read, and then nothing is loaded.
        val orchestratorUrl = try {
            val applicationInfo = activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            val bundle = applicationInfo.metaData

            // Null when the manifest declares no meta-data bundle or no such key.
            var devVersion = bundle?.getString("MinoLinBridgeVersion")

            val isUnity = MinoLin.wasBuiltWithUnity()
            val devPlatform: String

            // Non-Unity builds report the SDK version as the developer version
            with(MinoLin) {
                if (isUnity) {
                    devPlatform = "unity"
                } else {
                    devPlatform = "android"
                    devVersion = sdkVersion
                }

                // Unity builds fall back to the SDK version when no MinoLinBridgeVersion
                // meta-data is set.
                buildUrl(sdkVersion, devPlatform, devVersion ?: sdkVersion)
            }
        } catch (ex: Exception) {
            // Only a missing package or a null dereference is logged and downgraded. Any other
            // exception propagates out of loadWebView.
            when (ex) {
                is PackageManager.NameNotFoundException, is NullPointerException -> {
                    Log.e("TROrchestrator", "Failed to load meta-data", ex)
                    null
                }
                else -> throw ex
            }
        }

        with(orcaWebView.settings) {
            javaScriptEnabled = true
            // Always fetches the page from the network instead of the HTTP cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            // Together with the automatic-open flag below, window.open in the page is routed to
            // the chrome client's onCreateWindow.
            setSupportMultipleWindows(true)
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true

        }

        // Reads surveyWallCallback when the page reports, so a later assignment reaches the bridge
        // without a reload.
        val javascriptBridge = JavascriptBridge(rewardCallback, presentationCallback, ::surveyWallCallback, presentationHandler, initPayloadHandler)
        with (orcaWebView) {
            // The page's JavaScript sees the bridge as the global object "Android".
            addJavascriptInterface(javascriptBridge, "Android")
            webViewClient = OrchestratorWebViewClient(this@Orchestrator)
            webChromeClient = WebViewChromeClient(this@Orchestrator)
            orchestratorUrl?.let { loadUrl(it) }
        }
    }

    private fun buildUrl(sdkVersion: String, devPlatform: String, devVersion: String): String {
        // Pixels divided by density give dp of the whole display, for example 1080x2400 px at
        // density 3.0 gives "360.0x800.0", width first.
        val density = Resources.getSystem().displayMetrics.density

        val screenHeight = Resources.getSystem().displayMetrics.heightPixels / density
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels / density
        val screenSize = "${screenWidth}x${screenHeight}"

        // The token and the version values are inserted without URL encoding.
        val baseUrl = "https://sdk-orchestrator.example/?api_token=$apiToken"
        val payloadSegment = "&sdk_platform=android" +
                "&sdk_version=${sdkVersion}" +
                "&dev_platform=${devPlatform}" +
                "&dev_version=${devVersion}" +
                "&user_identifier=${URLEncoder.encode(userIdentifier.toString(), "UTF-8")}" +
                "&display_dimensions=${screenSize}"
        return baseUrl + payloadSegment
    }
}
