/*
 * Holds configuration decoded by kotlinx.serialization, with the JSON key navigation_bar mapped to
 * navigationBar. Each field falls back to null when its key is absent. toString, hashCode and
 * equals are written out by hand over the same four fields, so instances that compare equal also
 * hash alike.
 */
package com.minolin.tapsdk.models.configuration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TRConfiguration(
    @SerialName("navigation_bar")
    val navigationBar: TRConfigurationNavBar? = null,
    val webview: TRConfigurationWebView? = null,
    val view: TRConfigurationView? = null,
    val error: String? = null
) {
    override fun toString(): String {
        return "TRConfiguration(navigationBar=$navigationBar, webview=$webview, view=$view, error=$error)"
    }

    /**
     * Folds the fields in declaration order as result * 31 + field hash, with null counting as 0,
     * so an instance whose fields are all null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = navigationBar?.hashCode() ?: 0
        result = 31 * result + (webview?.hashCode() ?: 0)
        result = 31 * result + (view?.hashCode() ?: 0)
        result = 31 * result + (error?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TRConfiguration) return false
        if (navigationBar != other.navigationBar) return false
        if (webview != other.webview) return false
        if (view != other.view) return false
        if (error != other.error) return false

        return true
    }
}
