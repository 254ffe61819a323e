package com.minolin.tapsdk.callback

import com.minolin.tapsdk.models.TRPlacement

/**
 * For receiving a callback regarding the presented content
 */
interface TRContentCallback {

    /**
     * For receiving a callback when the Web still visible
     */
    fun onContentShown(placement: TRPlacement)

    /**
     * For receiving a callback when the Web was dismissed
     */
    fun onContentDismissed(placement: TRPlacement)

}
