/*
 * Fits any (BackButtonState) -> Unit listener slot. Closed never overwrites the activity's stored
 * state; it only finishes the activity.
 */
package orchestrator

import com.minolin.tapsdk.webview.TRWebViewActivity
import state.BackButtonState

/**
 * Closed finishes the full-screen presentation. Any other state decides what back does there.
 */
class OrchestratorCallback(
    private val activity: TRWebViewActivity
) : (BackButtonState) -> Unit {

    override fun invoke(state: BackButtonState) {
        if (state is BackButtonState.Closed) {
            activity.finish()
        } else {
            activity.backButtonState = state
        }
    }
}
