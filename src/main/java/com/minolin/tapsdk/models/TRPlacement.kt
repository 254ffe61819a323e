package com.minolin.tapsdk.models

import kotlinx.serialization.Serializable

/**
 * Represents a placement object.
 *
 * @property tag the placement tag
 * @property error the error, if any
 * @property offer the offer of the placement
 */
@Serializable
data class TRPlacement(
    val tag: String? = null,
    val error: TRError? = null,
    val offer: TROffer? = null,
)
