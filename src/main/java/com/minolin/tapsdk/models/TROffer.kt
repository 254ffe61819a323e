/*
 * Wraps an optional offer_event JSON object, decoded as TROfferEvent or null.
 */
package com.minolin.tapsdk.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TROffer(
    @SerialName("offer_event") val offerEvent: TROfferEvent? = null,
)
