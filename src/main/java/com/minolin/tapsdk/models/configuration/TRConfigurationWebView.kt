/*
 * Holds optional web view frame, layer and scrolling settings for kotlinx.serialization; absent
 * keys decode as null.
 */
package com.minolin.tapsdk.models.configuration

import kotlinx.serialization.Serializable

@Serializable
data class TRConfigurationWebView(
    val frame: Frame? = null,
    val layer: Layer? = null,
    val scrolling: Int? = null
)
