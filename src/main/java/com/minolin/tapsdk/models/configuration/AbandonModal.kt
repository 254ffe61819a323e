package com.minolin.tapsdk.models.configuration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Model for configuration abandon modal
 *
 * This model represents the abandon modal configuration
 *
 */

@Serializable
data class AbandonModal(
    @SerialName("title") val title: String? = null,
    @SerialName("message") val message: String? = null,
    @SerialName("action_title") val actionTitle: String? = null,
    @SerialName("dismiss_title") val dismissTitle: String? = null,
    @SerialName("action_destructive") val actionDestructive: Int? = null,
)
