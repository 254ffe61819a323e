/*
 * Holds up to five key/value strings for a placement and turns them into a JSON object. Entries
 * come in either one at a time through addParameter, which checks only the count, or in bulk
 * through fromMap. fromMap also checks for empty keys, null values and values longer than 256
 * characters.
 */
package com.minolin.tapsdk.models

import org.json.JSONObject
import java.io.Serializable

/**
 * For passing in custom parameters to a placement.
 */
class PlacementCustomParameters : Serializable {
    private val parameterList: MutableList<PlacementParameter>

    init {
        parameterList = ArrayList()
    }

    private fun toMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        for (item in parameterList) {
            // A later entry with the same key overwrites an earlier one here, but both still
            // counted toward the five-entry limit.
            map[item.key] = item.value
        }
        return map
    }

    /**
     * For adding a placement custom parameters
     *
     * @param parameter
     */
    fun addParameter(parameter: PlacementParameter) {
        // A sixth call throws, and the list keeps its first five entries.
        if (parameterList.size < MAX_PASS_VALUES) {
            parameterList.add(parameter)
        } else {
            val message = String.format("Maximum number of parameters exceeded (%d)", MAX_PASS_VALUES)
            throw PlacementCustomParametersException(message)
        }
    }

    /**
     * For converting the placement custom parameters to JSON object
     */
    fun toJson(): JSONObject {
        val params = toMap()
        return JSONObject(params)
    }

    /**
     * For converting a map<string,string> to placement custom parameters
     */
    fun fromMap(map: Map<String, String?>): PlacementCustomParameters {
        // Builds and returns a new instance and leaves this one unchanged; a map with six entries
        // throws before any entry is checked.
        if (map.size <= MAX_PASS_VALUES) {
            val placementCustomParameters = PlacementCustomParameters()
            for ((key, value) in map) {
                if (key == null) {
                    throw PlacementCustomParametersException("The parameter key can't be null")
                }
                if (key.isEmpty()) {
                    throw PlacementCustomParametersException("The parameter key size can't be zero")
                }
                if (value == null) {
                    throw PlacementCustomParametersException("The parameter value can't be null")
                }
                // A value of exactly 256 characters is accepted; one of 257 throws.
                if (value.length <= MAX_VALUE_LENGTH) {
                    placementCustomParameters.addParameter(PlacementParameter(key, value))
                } else {
                    throw PlacementCustomParametersException(
                        String.format(
                            "The parameter value length should be less than %d characters",
                            MAX_VALUE_LENGTH
                        )
                    )
                }
            }
            return placementCustomParameters
        } else {
            throw PlacementCustomParametersException(String.format("The maximum number of parameters is %d", MAX_PASS_VALUES))
        }
    }

    /**
     * @suppress
     */
    data class PlacementParameter(val key: String, val value: String)

    /**
     * @suppress
     */
    class PlacementCustomParametersException(message: String) : Exception(message)
    companion object {
        private const val MAX_VALUE_LENGTH = 256
        private const val MAX_PASS_VALUES = 5
    }
}
