/*
 * Forwards back-button states to the orchestrator's current presentationListener.
 */
package orchestrator

import state.BackButtonState

class PresentationHandler(
    private val orchestrator: Orchestrator
) : (BackButtonState) -> Unit {

    override fun invoke(state: BackButtonState) {
        orchestrator.presentationListener?.invoke(state)
    }
}
