package com.minolin.tapsdk.callback

import com.minolin.tapsdk.models.TRReward

/**
 * For receiving a callback when a reward is awarded
 */
interface TRRewardCallback {

    /**
     * For receiving a list of TRReward which contains information of the awarded reward
     */
    fun onReward(rewards: List<TRReward>)
}
