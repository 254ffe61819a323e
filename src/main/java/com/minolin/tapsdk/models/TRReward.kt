package com.minolin.tapsdk.models

import kotlinx.serialization.Serializable

/**
 * Represents a reward to be given to the user.
 * This data class contains details about the reward itself, such as its amount,
 * a unique transaction identifier, and the associated placement information.
 *
 * @property transactionIdentifier A unique identifier for the transaction.
 * @property placementIdentifier The identifier for the placement that generated the reward.
 * @property currencyName The name of the currency for the reward (e.g., "Coins", "Gems").
 * @property rewardAmount The numeric amount of the reward.
 * @property payoutEventType The type of event that triggered the payout.
 * @property placementTag An optional tag associated with the placement.
 */
@Serializable
data class TRReward(
    @JvmField val transactionIdentifier: String? = null,
    @JvmField val placementIdentifier: String? = null,
    @JvmField val currencyName: String? = null,
    @JvmField val rewardAmount: Int? = null,
    @Serializable(with = PayoutEventType.Serializer::class)
    @JvmField val payoutEventType: String? = null,
    @JvmField val placementTag: String? = null
)
