/*
 * Describes navigation bar settings decoded by kotlinx.serialization: a numeric show value, a
 * background color string, a title and three nav item objects, with snake_case JSON keys mapped to
 * camelCase properties. Every field defaults to null when its key is missing. toString, hashCode
 * and equals cover all six fields, so two bars that compare equal also hash alike.
 */
package com.minolin.tapsdk.models.configuration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TRConfigurationNavBar(
    val show: Int? = null,
    @SerialName("background_color")
    val backgroundColor: String? = null,
    val title: String? = null,
    @SerialName("close_nav_item")
    val closeNavItem: CloseNavItem? = null,
    @SerialName("abandon_nav_item")
    val abandonNavItem: AbandonNavItem? = null,
    @SerialName("refresh_nav_item")
    val refreshNavItem: RefreshNavItem? = null
) {
    override fun toString(): String {
        return "TRConfigurationNavBar(show=$show, backgroundColor=$backgroundColor, title=$title, " +
                "closeNavItem=$closeNavItem, abandonNavItem=$abandonNavItem, refreshNavItem=$refreshNavItem)"
    }

    /**
     * Uses the same 31-multiplier fold as TRConfiguration, with null fields adding 0; the nested
     * nav items contribute whatever their own hashCode returns.
     */
    override fun hashCode(): Int {
        var result = show?.hashCode() ?: 0
        result = 31 * result + (backgroundColor?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (closeNavItem?.hashCode() ?: 0)
        result = 31 * result + (abandonNavItem?.hashCode() ?: 0)
        result = 31 * result + (refreshNavItem?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TRConfigurationNavBar) return false
        // show is an Int?, so != compares the boxed values by equality rather than by reference.
        if (show != other.show) return false
        if (backgroundColor != other.backgroundColor) return false
        if (title != other.title) return false
        if (closeNavItem != other.closeNavItem) return false
        if (abandonNavItem != other.abandonNavItem) return false
        if (refreshNavItem != other.refreshNavItem) return false

        return true
    }
}
