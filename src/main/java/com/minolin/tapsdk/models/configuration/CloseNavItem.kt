/*
 * Nav item with only a title, null when its key is missing.
 */
package com.minolin.tapsdk.models.configuration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CloseNavItem(
    @SerialName("title") val title: String? = null
)
