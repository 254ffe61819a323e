/*
 * Acts as a listener for BackButtonState changes from the survey web view. It updates shared
 * MinoLin state and the hosting dialog. Closed and Initialized both unregister the lifecycle
 * observer from the presenting application. Closed also cancels the dialog. Other states are
 * ignored.
 */
package app.survey

import android.app.Dialog
import android.util.Log
import com.minolin.tapsdk.TRAppLifecycleObserver
import com.minolin.tapsdk.MinoLin
import state.BackButtonState

internal class WebViewStateHandler(
    private val dialog: Dialog,
    private val lifecycleObserver: TRAppLifecycleObserver
) :
    (BackButtonState) -> Unit {

    override fun invoke(webViewState: BackButtonState) {
        if (webViewState is BackButtonState.Closed) {
            MinoLin.presentingApplication.unregisterActivityLifecycleCallbacks(
                lifecycleObserver
            )
            dialog.cancel()
        } else if (webViewState == BackButtonState.Initialized) {
            Log.i("MainActivity", "init success")
            MinoLin.presentingApplication.unregisterActivityLifecycleCallbacks(
                lifecycleObserver
            )

            MinoLin.backButtonState = BackButtonState.Initialized
        } else if (webViewState == BackButtonState.PlacementReady) {
            Log.d("MainActivity", "Placement is Ready to be shown")

            // Unlike Initialized, this branch leaves the lifecycle observer registered.
            MinoLin.backButtonState = BackButtonState.PlacementReady
        }

    }
}
