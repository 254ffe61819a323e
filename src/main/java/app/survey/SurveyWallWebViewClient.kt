/*
 * Keeps every navigation of the survey wall WebView inside that view and reports each finished
 * load and each load error to the orchestrator's JavaScript. Both callbacks go through one helper,
 * which builds a handleSurveyWallRedirect call from the view's current URL and any error.
 */
package app.survey

import android.util.Log
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.minolin.tapsdk.MinoLin
import org.json.JSONObject

class SurveyWallWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        Log.d("WebViewClient", "OVERRIDE URL LOADING: " + request.url)
        val url = request.url.toString()
        if (URLUtil.isValidUrl(url)) {
            view.loadUrl(url)
        }
        // Returning true stops the WebView from navigating by itself, so a URL that fails
        // isValidUrl is dropped.
        return true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        reportRedirect(view)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        reportRedirect(view, error)
    }

    companion object {
        // Tells the orchestrator which page the survey wall is on and whether loading it failed
        private fun reportRedirect(view: WebView?, error: WebResourceError? = null) {
            val errorCode = error?.errorCode
            // Quoting makes the text a valid JavaScript string; with no error, description and
            // errorCode both become null, giving ("<url>", "null", 'null').
            val description = JSONObject.quote(error?.description.toString())
            val url = JSONObject.quote(view?.url.toString())
            val evaluate = "handleSurveyWallRedirect($url, $description, '$errorCode')"
            Log.d("TROrchestrator", evaluate)
            MinoLin.orchestrator.evaluateJavascript(evaluate)
        }
    }
}
