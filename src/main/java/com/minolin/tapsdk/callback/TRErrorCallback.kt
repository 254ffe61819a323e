package com.minolin.tapsdk.callback

import com.minolin.tapsdk.models.TRError

/**
 * For getting the error details and respond to the user accordingly
 */
interface TRErrorCallback {

    /**
     * For receiving the error details
     */
    fun onError(trError: TRError)
}
