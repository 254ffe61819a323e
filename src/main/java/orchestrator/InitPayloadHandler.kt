/*
 * Applies an init payload sent by the web page. The work is moved to the UI thread. Each payload
 * registers a new lifecycle observer with the process lifecycle and the application. The web view
 * is reloaded only when the payload carries a different user identifier, so the new URL includes
 * it.
 */
package orchestrator

import androidx.lifecycle.ProcessLifecycleOwner
import com.minolin.tapsdk.TRAppLifecycleObserver
import com.minolin.tapsdk.models.TRInitPayload

class InitPayloadHandler(
    private val orchestrator: Orchestrator
) : (TRInitPayload) -> Unit {

    override fun invoke(initPayload: TRInitPayload) {
        handleInitPayload(initPayload)
    }

    private fun handleInitPayload(initPayload: TRInitPayload) {
        orchestrator.activity.runOnUiThread { applyInitPayload(orchestrator, initPayload) }
    }

    private fun applyInitPayload(orchestrator: Orchestrator, initPayload: TRInitPayload) {
        val observer = TRAppLifecycleObserver(null)
        ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
        // Memory pressure reaches ComponentCallbacks2 only through the application.
        orchestrator.activity.application.registerComponentCallbacks(observer)

        // The comparison is null-safe: stored "a" with payload "b" reloads, while null with null
        // does not.
        if (orchestrator.userIdentifier != initPayload.userIdentifier) {
            orchestrator.userIdentifier = initPayload.userIdentifier
            orchestrator.loadWebView()
        }
    }
}
