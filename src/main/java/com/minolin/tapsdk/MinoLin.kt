/*
 * Keeps the SDK's process-wide state and links the app's calls to the orchestrator page.
 * initialize must come first, since the other methods read the Orchestrator and the application it
 * stores in lateinit fields. showContentForPlacement sets the content callback and sends the page
 * a script. When the page then presents content, presentContentWithConfiguration uses the stored
 * configuration either to start TRWebViewActivity or to build a dialog whose WebView answers the
 * page's pending new-window message.
 */
package com.minolin.tapsdk

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.os.Message
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import app.survey.ConfigurationPresenter
import app.survey.SurveyWallWebViewClient
import app.survey.WebViewStateHandler
import com.minolin.tapsdk.callback.TRContentCallback
import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.callback.TRRewardCallback
import com.minolin.tapsdk.models.PlacementCustomParameters
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.configuration.TRConfiguration
import com.minolin.tapsdk.webview.TRWebViewActivity
import orchestrator.Orchestrator
import org.json.JSONObject
import state.BackButtonState

/**
 * The SDK's entry point: starts the hidden orchestrator page and presents what it asks for.
 */
object MinoLin {
    const val sdkVersion = "1.0.0"

    lateinit var orchestrator: Orchestrator
    lateinit var presentingApplication: Application
    lateinit var configurationString: String
    lateinit var currentConfiguration: TRConfiguration
    var backButtonState: BackButtonState? = null

    fun initialize(
        apiToken: String,
        userIdentifier: String?,
        activity: Activity,
        rewardCallback: TRRewardCallback,
        errorCallback: TRErrorCallback
    ) {
        presentingApplication = activity.application
        orchestrator = Orchestrator(
            apiToken,
            userIdentifier,
            activity,
            ConfigurationPresenter(activity, errorCallback),
            rewardCallback,
            errorCallback
        )
    }

    fun showContentForPlacement(
        tag: String,
        contentCallback: TRContentCallback,
        customParameters: PlacementCustomParameters? = null
    ) {
        // Set before the script runs, so this placement's shown and dismissed events reach this
        // callback; a later call replaces it.
        orchestrator.surveyWallCallback = contentCallback
        // JSONObject.quote makes the tag a JSON string literal, so home "a" becomes "home \"a\"".
        // Null parameters print as the word null.
        orchestrator.evaluateJavascript(
            "showContentForPlacement(${JSONObject.quote(tag)}, ${customParameters?.toJson()})"
        )
    }

    fun wasBuiltWithUnity(): Boolean = try {
        Class.forName("com.unity3d.player.UnityPlayer")
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    /**
     * The new-window message the orchestrator page sent, which a survey wall WebView answers.
     */
    fun childWebViewMessage(): Message? = orchestrator.message

    fun setOrchestratorWebViewCallback(callback: (BackButtonState) -> Unit) {
        orchestrator.presentationListener = callback
    }

    /**
     * Shows the survey wall full screen when the configuration has a navigation bar, otherwise in
     * a dialog.
     */
    fun presentContentWithConfiguration(activity: Activity, errorCallback: TRErrorCallback) {
        // WebViews and dialogs must be created on the UI thread, and a caller of this method may
        // be on another thread.
        activity.runOnUiThread {
            // Only show == 1 picks full screen; a missing bar, a null show or any other number
            // gives the dialog.
            if (currentConfiguration.navigationBar?.show == 1) {
                val intent = Intent(activity, TRWebViewActivity::class.java)
                intent.putExtra("configuration", configurationString)
                activity.startActivity(intent)
            } else {
                val dialog = Dialog(activity)
                val webView = WebView(activity)
                webView.settings.javaScriptEnabled = true
                webView.webViewClient = SurveyWallWebViewClient()
                // Setting the transport's WebView and sending the message completes the page's
                // window.open, so the survey wall loads in this dialog. This relies on the page
                // having opened a window first.
                val message = childWebViewMessage()
                (message?.obj as WebView.WebViewTransport).webView = webView
                message.sendToTarget()
                dialog.setContentView(webView)

                // The tests see the dialog hidden when the host pauses, shown again on resume, and
                // dismissed when the page reports closed; the observer and the state handler both
                // hold the dialog for this.
                val lifecycleObserver = TRAppLifecycleObserver(dialog)
                presentingApplication.registerActivityLifecycleCallbacks(lifecycleObserver)
                setOrchestratorWebViewCallback(WebViewStateHandler(dialog, lifecycleObserver))
                refreshDialogDimensions(dialog, errorCallback)
            }
        }
    }

    /**
     * Shows the dialog sized from the configuration's frame, in dp. A missing size fills the
     * screen.
     */
    fun refreshDialogDimensions(dialog: Dialog, errorCallback: TRErrorCallback) {
        try {
            // BadTokenException means the activity's window can no longer take a dialog. The error
            // goes to the app and sizing is skipped.
            dialog.show()
        } catch (e: WindowManager.BadTokenException) {
            errorCallback.onError(TRError(description = e.message))
            return
        }
        // Frame values are dp, multiplied by the system density and truncated: 300 at density
        // 2.625 gives 787.
        val density = Resources.getSystem().displayMetrics.density
        val frame = currentConfiguration.webview?.frame
        dialog.window?.setLayout(
            frame?.width?.times(density)?.toInt() ?: ViewGroup.LayoutParams.MATCH_PARENT,
            frame?.height?.times(density)?.toInt() ?: ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
}
