/*
 * Singleton subtypes, so states compare by identity and a when can cover all three.
 */
package state

/**
 * The presentation states the orchestrator page reports, which decide what back does.
 */
sealed class BackButtonState {
    object Initialized : BackButtonState()
    object PlacementReady : BackButtonState()
    object Closed : BackButtonState()
}
