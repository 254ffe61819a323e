package com.minolin.tapsdk.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents offer event details.
 *
 * @property id The ID of the offer event.
 * @property eventType The type of the event.
 * @property startTime The start time of the event.
 * @property endTime The end time of the event.
 * @property tag The tag of the event.
 * @property identifier The identifier of the event.
 * @property placementType The placement type of the event.
 * @property offerEventConfiguration The configuration of the offer event.
 */
@Serializable
data class TROfferEvent(
    val id: Int? = null,
    @SerialName(value = "event_type")
    val eventType: String? = null,
    @SerialName(value = "start_time")
    val startTime: String? = null,
    @SerialName(value = "end_time")
    val endTime: String? = null,
    val tag: String? = null,
    val identifier: String? = null,
    @SerialName(value = "placement_type")
    val placementType: String? = null,
    @SerialName(value = "offer_event_configuration")
    val offerEventConfiguration: OfferEventConfiguration? = null,
)
