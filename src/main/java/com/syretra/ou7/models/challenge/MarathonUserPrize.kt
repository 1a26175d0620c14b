/*
 * Prize result for a user in which most fields are nullable, but hasSawBanner, read from
 * user_saw_the_banner, is required, and rewardType defaults to 1 only when the constructor is
 * called without it.
 */
package com.syretra.ou7.models.challenge

import com.google.gson.annotations.SerializedName

class MarathonUserPrize(
    @SerializedName("is_winner") var isWinner: Boolean?,
    @SerializedName("place") var position: Int?,
    var reward: MarathonUserPrizeReward?,
    var points: Int?,
    var text: MarathonUserPrizeText?,
    @SerializedName("share_img") var shareImg: String?,
    var marathonName: String?,
    var userName: String?,
    var userInitial: String?,
    var userAvatar: String?,
    @SerializedName("user_saw_the_banner") var hasSawBanner: Boolean,
    var rewardType: Int? = 1
)
