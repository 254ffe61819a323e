/*
 * Turns calls from the orchestrator page's script into Kotlin calls. Each method decodes its one
 * string with a shared lenient Json and passes the result to a callback or function supplied to
 * the constructor. The presentation configuration is the exception: it is passed on as raw text.
 * The content callback is looked up again on every call, so the one set most recently is notified,
 * and the event is dropped when the lookup gives null.
 */
package bridge

import android.webkit.JavascriptInterface
import com.minolin.tapsdk.callback.TRContentCallback
import com.minolin.tapsdk.callback.TRRewardCallback
import com.minolin.tapsdk.models.TRInitPayload
import com.minolin.tapsdk.models.TRPlacement
import com.minolin.tapsdk.models.TRReward
import kotlinx.serialization.json.Json
import state.BackButtonState

/**
 * Registered on the orchestrator WebView as window.Android. Each method takes one JSON or text
 * string from the page.
 */
class JavascriptBridge(
    private val rewardCallback: TRRewardCallback,
    private val presentationCallback: (String) -> Unit,
    private val surveyWallCallback: () -> TRContentCallback?,
    private val presentationHandler: (BackButtonState) -> Unit,
    private val initPayloadHandler: (TRInitPayload) -> Unit
) {
    /**
     * Keys the models lack are skipped, so extra fields from the page don't fail decoding.
     * Malformed JSON still throws out of the bridge method that received it.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @JavascriptInterface
    fun onInitPayload(payload: String) {
        initPayloadHandler(json.decodeFromString<TRInitPayload>(payload))
    }

    @JavascriptInterface
    fun presentContent(configuration: String) {
        presentationCallback(configuration)
    }

    @JavascriptInterface
    fun onReward(rewards: String) {
        // Expects a JSON array: each element becomes one TRReward, and all of them reach the app
        // in a single onReward call.
        rewardCallback.onReward(json.decodeFromString<List<TRReward>>(rewards))
    }

    @JavascriptInterface
    fun onContentShown(placement: String) {
        surveyWallCallback()?.onContentShown(json.decodeFromString<TRPlacement>(placement))
    }

    @JavascriptInterface
    fun onContentDismissed(placement: String) {
        surveyWallCallback()?.onContentDismissed(json.decodeFromString<TRPlacement>(placement))
    }

    /**
     * Text the SDK doesn't know is ignored.
     */
    @JavascriptInterface
    fun onPresentationStateChanged(state: String) {
        when (state) {
            "initialized" -> BackButtonState.Initialized
            "placement_ready" -> BackButtonState.PlacementReady
            "closed" -> BackButtonState.Closed
            else -> null
        }?.let(presentationHandler)
    }
}
