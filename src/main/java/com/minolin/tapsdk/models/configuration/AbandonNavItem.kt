/*
 * Nav item holding a title and nested AbandonModal; missing serialized keys leave each null.
 */
package com.minolin.tapsdk.models.configuration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AbandonNavItem(
    @SerialName("title") val title: String? = null,
    @SerialName("abandon_modal") val abandonModal: AbandonModal? = null
)
