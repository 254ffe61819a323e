/*
 * Holds optional view presentation settings for kotlinx.serialization, mapping snake_case keys to
 * properties.
 */
package com.minolin.tapsdk.models.configuration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so absent keys decode as null; flags are Int, not Boolean.
 */
@Serializable
data class TRConfigurationView(
    val white: Float? = null,
    val alpha: Float? = null,
    @SerialName("allows_touch_passthrough")
    val allowsTouchPassthrough: Int? = null,
    @SerialName("presentation_style")
    val presentationStyle: String? = null,
    @SerialName("animate_modal_presentation")
    val animateModalPresentation: Int? = null
)
