/*
 * Decodes a JSON error whose error_code and message keys may be absent, leaving null.
 */
package com.minolin.tapsdk.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TRError(
    @SerialName("error_code") val code: Int? = null,
    @SerialName("message") val description: String? = null,
)
