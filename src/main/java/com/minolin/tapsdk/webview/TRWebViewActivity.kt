/*
 * Shows a configured web page in a full-screen activity, with a toolbar above a WebView that is
 * handed to a waiting parent WebView. onCreate decodes the configuration from the intent, builds
 * the toolbar, creates the WebView, passes it back through the parent's transport message, and
 * sizes it from the configured frame. The back key and the toolbar's back icon share one rule: in
 * the PlacementReady state they run closeSurveyWall() in the orchestrator, and in any other state
 * they show the abandon dialog. onDestroy detaches and destroys the WebView.
 */
package com.minolin.tapsdk.webview

import android.app.Activity
import android.app.AlertDialog
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import com.minolin.tapresearchkotlinsdk.R
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.models.configuration.TRConfiguration
import kotlinx.serialization.json.Json
import orchestrator.OrchestratorCallback
import orchestrator.RedirectWebViewClient
import state.BackButtonState

class TRWebViewActivity : Activity() {

    lateinit var webView: WebView
    /**
     * Assigned only when the intent carries a "configuration" string extra, and setupToolbar reads
     * it right after, so starters of this activity must supply that extra.
     */
    lateinit var config: TRConfiguration
    lateinit var backButtonState: BackButtonState
    /**
     * Unknown keys are skipped, so extra fields in the configuration JSON don't make decoding
     * fail.
     */
    val json = Json { ignoreUnknownKeys = true }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar = Toolbar(this)

        if (intent.extras != null) {
            val stringConfig = intent.extras?.getString("configuration")
            if(stringConfig != null) {
                config = json.decodeFromString(TRConfiguration.serializer(), stringConfig)
            }
        }

        // Needs config already decoded. The Reload listener reads webView only when clicked, so
        // creating webView afterwards is fine.
        setupToolbar(toolbar)

        webView = WebView(this)
        webView.settings.javaScriptEnabled = true

        val message = MinoLin.childWebViewMessage()
        // Let's pass the webview to its parent webview so JavaScript can do its magic!
        (message?.obj as WebView.WebViewTransport).webView = webView
        // ... and now pass the message back to the waiting parent.
        message.sendToTarget()

        webView.webViewClient = RedirectWebViewClient(webView)

        // Starting in PlacementReady means the first back press closes the survey wall instead of
        // asking to abandon.
        backButtonState = BackButtonState.PlacementReady

        MinoLin.setOrchestratorWebViewCallback(OrchestratorCallback(this))

        // The vertical setting here is overwritten two lines down. Horizontal scrolling stays on,
        // and vertical scrolling is on only when scrolling equals 1.
        webView.isVerticalScrollBarEnabled = true
        webView.isHorizontalScrollBarEnabled = true
        webView.isVerticalScrollBarEnabled = config.webview?.scrolling == 1

        val metrics = Resources.getSystem().displayMetrics
        // Frame values are scaled by screen density and truncated. For example, width 320 at
        // density 2.0 gives 640 px. A missing frame or size falls back to MATCH_PARENT.
        val width = config.webview?.frame?.width?.times(metrics.density)?.toInt() ?: RelativeLayout.LayoutParams.MATCH_PARENT
        val height = config.webview?.frame?.height?.times(metrics.density)?.toInt() ?: RelativeLayout.LayoutParams.MATCH_PARENT
        val webLayoutParams = RelativeLayout.LayoutParams(width, height)
        // Position is applied as margins, with 0 when x or y is absent.
        webLayoutParams.leftMargin = config.webview?.frame?.x?.times(metrics.density)?.toInt() ?: 0
        webLayoutParams.topMargin = config.webview?.frame?.y?.times(metrics.density)?.toInt() ?: 0

        webView.layoutParams = webLayoutParams

        // The background is replaced only when a layer is configured. The corner radius is used as
        // given, without density scaling.
        config.webview?.layer?.let {
            webView.background = GradientDrawable().apply {
                it.cornerRadius?.let { cornerRadius = it }
            }
        }

        // Toolbar on top, WebView below it, both filling the width.
        val pageLayout = LinearLayout(this)
        pageLayout.orientation = LinearLayout.VERTICAL
        pageLayout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        pageLayout.addView(toolbar)
        pageLayout.addView(webView)

        setContentView(pageLayout)
    }

    override fun onBackPressed() {
        val orchestrator = MinoLin.orchestrator
        if (backButtonState == BackButtonState.PlacementReady) {
            orchestrator.evaluateJavascript("closeSurveyWall()")
        } else {
            showAbandonDialog()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("TRWebViewActivity", "DESTROYED!!!")
        (webView.parent as ViewGroup).removeView(webView)
        webView.destroy()
    }

    fun setupToolbar(toolbar: Toolbar) {
        // With no navigationBar, the toolbar gets no title, background, back icon or Reload
        // button.
        config.navigationBar?.apply {
            toolbar.title = title
            // backgroundColor must be a format Color.parseColor accepts, such as #RRGGBB, or it
            // throws. Without it the toolbar keeps its default background.
            backgroundColor?.let { toolbar.background = ColorDrawable(Color.parseColor(it)) }
            toolbar.navigationIcon = ContextCompat.getDrawable(this@TRWebViewActivity, R.drawable.baseline_arrow_back_black_18)

            toolbar.setNavigationOnClickListener {
                val orchestrator = MinoLin.orchestrator
                if (backButtonState == BackButtonState.PlacementReady) {
                    orchestrator.evaluateJavascript("closeSurveyWall()")
                } else {
                    showAbandonDialog()
                }
            }

            // The Reload button sits at the toolbar's end with a 16 dp margin. For example, that
            // is 48 px at density 3.0.
            val reloadButton = TextView(toolbar.context).apply {
                text = "Reload"
                gravity = Gravity.END
                setOnClickListener { webView.reload() }
                val params = Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END)
                params.marginEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, this.context.resources.displayMetrics).toInt()
                layoutParams = params
            }

            toolbar.addView(reloadButton)
        }

    }

    /**
     * Title, message and button labels come from abandonNavItem. Confirming runs abandonSurvey()
     * in the orchestrator, and dismissing only closes the dialog.
     */
    fun showAbandonDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(config.navigationBar?.abandonNavItem?.title)
        builder.setMessage(config.navigationBar?.abandonNavItem?.abandonModal?.message)
        builder.setPositiveButton(config.navigationBar?.abandonNavItem?.abandonModal?.actionTitle) { dialog, which ->
            MinoLin.orchestrator.evaluateJavascript("abandonSurvey()")
        }
        builder.setNegativeButton(config.navigationBar?.abandonNavItem?.abandonModal?.dismissTitle) { dialog, which ->
            dialog.dismiss()
        }
        builder.create().show()

    }
}
