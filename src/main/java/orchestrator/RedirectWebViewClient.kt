/*
 * Reports page loads and load errors to the orchestrator page by building a
 * handleSurveyWallRedirect call and sending it through the shared orchestrator's
 * evaluateJavascript. The constructor's webView is used only in the log message.
 */
package orchestrator

import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.minolin.tapsdk.MinoLin

class RedirectWebViewClient(private val webView: WebView) : WebViewClient() {

    companion object {
        private fun reportRedirectError(view: WebView?, error: WebResourceError? = null) {
            val errorCode = error?.errorCode
            val errorDescription = error?.description
            val baseUrl = view?.url

            // With no error, the call is handleSurveyWallRedirect('<page url>', 'null', 'null'),
            // because escapeJs and the template render nulls as "null". A description such as it's
            // becomes it\'s.
            val redirectJS = "handleSurveyWallRedirect('${escapeJs(baseUrl)}', '${escapeJs(errorDescription)}', '$errorCode')"

            Log.d("TROrchestrator", redirectJS)

            MinoLin.orchestrator.evaluateJavascript(redirectJS)
        }

        // Keeps page-supplied values inside the single-quoted JavaScript string literals
        private fun escapeJs(value: Any?): String =
            value.toString().replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        Log.d("WebViewClient", "OVERRIDE URL LOADING: ${webView.url}")

        // Once the view already shows a page, the WebView loads the link itself; before any page,
        // the request is loaded explicitly and reported as handled.
        return if (view.url != null) {
            false
        } else {
            view.loadUrl(request.url.toString())
            true
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // Runs on every finished page, so the page is told about a redirect even when no error
        // occurred.
        reportRedirectError(view, null)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        reportRedirectError(view, error)
    }
}
