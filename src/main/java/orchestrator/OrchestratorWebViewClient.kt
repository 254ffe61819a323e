/*
 * Keeps WebViewClient's default error handling, then forwards every failed resource load, not only
 * the main page, to the app as a TRError.
 */
package orchestrator

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.minolin.tapsdk.models.TRError

/**
 * Reports a failed load of the orchestrator page to the app's error callback.
 */
class OrchestratorWebViewClient(private val orchestrator: Orchestrator) : WebViewClient() {

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // A null error gives a TRError whose code and description are both null.
        orchestrator.errorCallback.onError(TRError(error?.errorCode, error?.description?.toString()))
    }
}
