/*
 * Declares the Retrofit calls for items whose paths say marathon and for those whose paths say
 * tournament: reading, creating, inviting, reporting complaints, ladders, prizes, a calendar and
 * paged history. Every call carries the shared version prefix and returns a single-result RxJava
 * stream wrapped in the shared response envelope. Ids travel as path segments, while the two
 * history lists are paged with page and limit query parameters.
 */
package com.syretra.ou7.network.service

import com.syretra.ou7.models.BaseResponse
import com.syretra.ou7.models.challenge.AddableChallenge
import com.syretra.ou7.models.challenge.ChallengeAction
import com.syretra.ou7.models.challenge.ChallengeComplain
import com.syretra.ou7.models.challenge.ChallengeComplainReason
import com.syretra.ou7.models.challenge.ChallengeInvitation
import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.models.challenge.ChallengeShareLink
import com.syretra.ou7.models.challenge.ChallengeSlack
import com.syretra.ou7.models.challenge.ChallengesResponse
import com.syretra.ou7.models.challenge.Marathon
import com.syretra.ou7.models.challenge.MarathonAccept
import com.syretra.ou7.models.challenge.MarathonCalendarResponse
import com.syretra.ou7.models.challenge.MarathonInvites
import com.syretra.ou7.models.challenge.MarathonLadders
import com.syretra.ou7.models.challenge.MarathonPrize
import com.syretra.ou7.models.challenge.MarathonSponsor
import com.syretra.ou7.models.challenge.MarathonUserStateViewed
import com.syretra.ou7.models.challenge.MarathonV2
import com.syretra.ou7.models.challenge.UserStateViewed
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.network.BaseListResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface NetworkChallengeService {

    companion object {
        /**
         * Compiled into each path below, so one change moves every endpoint of this interface to
         * another API version.
         */
        const val version = "v13"
    }

    /**
     * The id fills the marathon segment; the result is one challenge item.
     */
    @GET("api/client/$version/marathon/{id}")
    fun getChallenge(@Path("id") challengeId: Int): Single<BaseResponse<ChallengeItems>>

    /**
     * Posts an action body and answers with the same response type as getChallenges, not a single
     * item.
     */
    @POST("api/client/$version/user/marathon/action")
    fun getChallengeAction(@Body challengeAction: ChallengeAction):
            Single<BaseResponse<ChallengesResponse>>

    /**
     * Sends the viewed-state body with PUT; the payload comes back as a plain string.
     */
    @PUT("api/client/$version/user/marathon/results/state")
    fun userStateViewed(@Body marathonState: UserStateViewed): Single<BaseResponse<String>>

    /**
     * Posts the new challenge body and returns a challenge item.
     */
    @POST("api/client/$version/marathon/add")
    fun addChallenge(@Body addableChallenge: AddableChallenge):
            Single<BaseResponse<ChallengeItems>>

    /**
     * The complaint body is posted to the create path; the payload is a plain string.
     */
    @POST("api/client/$version/marathon/complaint/create")
    fun setChallengeComplainReason(@Body challengeComplain: ChallengeComplain):
            Single<BaseResponse<String>>

    /**
     * PUT with the invitation body; the response carries a challenge item.
     */
    @PUT("api/client/$version/marathon/invite")
    fun inviteMembersToChallenge(@Body challengeInvitation: ChallengeInvitation):
            Single<BaseResponse<ChallengeItems>>

    /**
     * Paged by page and limit as query parameters; each page arrives inside the shared list
     * wrapper.
     */
    @GET("api/client/$version/user/marathon/history/list")
    fun getChallengeHistory(
        @Query("page") page: Int, @Query("limit") limit: Int
    ): Single<BaseResponse<BaseListResponse<ChallengeItems>>>

    /**
     * Despite the parameter name, the value fills the marathon/{id} path used by getChallenge, not
     * the tournament path of getMarathonLadder, and the ladder arrives as a flat list of users.
     */
    @GET("api/client/$version/marathon/{id}/ladder")
    fun getChallengeTopList(@Path("id") marathonId: Int):
            Single<BaseResponse<List<UserBasicInformation>>>

    /**
     * Takes no arguments and returns the complaint reasons as a plain list, without the paging
     * wrapper.
     */
    @GET("api/client/$version/marathon/complaint/list")
    fun getChallengeComplainReasonList():
            Single<BaseResponse<List<ChallengeComplainReason>>>

    /**
     * Takes no id; the generated link comes back inside the envelope.
     */
    @GET("api/client/$version/marathon/link/generate")
    fun getShareLink(): Single<BaseResponse<ChallengeShareLink>>

    /**
     * The slug travels in a POST body rather than in the path, so Retrofit does not path-encode
     * it.
     */
    @POST("api/client/$version/marathon/get_by_slug")
    fun getChallengeBySlack(@Body slack: ChallengeSlack): Single<BaseResponse<ChallengeItems>>

    @GET("api/client/$version/user/marathon")
    fun getChallenges(): Single<BaseResponse<ChallengesResponse>>

    /**
     * The marathon id fills the tournamentId segment.
     */
    @GET("api/client/$version/tournament/{tournamentId}/calendar")
    fun getMarathonCalendar(@Path("tournamentId") marathonId: Int):
            Single<BaseResponse<MarathonCalendarResponse>>

    /**
     * Unlike getMarathonHistory it sends no page or limit, yet the list still arrives in the paged
     * wrapper.
     */
    @GET("api/client/$version/tournament")
    fun getMarathonList(): Single<BaseResponse<BaseListResponse<Marathon>>>

    /**
     * Returns MarathonV2, a different model from the Marathon that the list and history calls
     * return.
     */
    @GET("api/client/$version/tournament/{id}")
    fun getMarathon(@Path("id") marathonId: Int): Single<BaseResponse<MarathonV2>>

    /**
     * The id goes in the path and the accept body is sent with PUT to the action endpoint; the
     * payload is a plain string.
     */
    @PUT("api/client/$version/tournament/{id}/action")
    fun applyMarathon(@Path("id") marathonId: Int,
                      @Body marathonAccept: MarathonAccept): Single<BaseResponse<String>>

    /**
     * The id fills the sponsor segment; the result is one sponsor.
     */
    @GET("api/client/$version/sponsor/{id}")
    fun getSponsor(@Path("id") id: Int): Single<BaseResponse<MarathonSponsor>>

    /**
     * Sends the view body with PUT under the user tournament path, unlike userStateViewed, which
     * uses the marathon path.
     */
    @PUT("api/client/$version/user/tournament/result/view")
    fun congratulationsViewed(@Body marathonView: MarathonUserStateViewed): Single<BaseResponse<String>>

    /**
     * Both ids are path segments, tournament first and reward second in the URL.
     */
    @GET("api/client/$version/tournament/{tournamentId}/reward/{rewardId}")
    fun getPrize(
        @Path("tournamentId") marathonId: Int,
        @Path("rewardId") rewardId: Int
    ): Single<BaseResponse<MarathonPrize>>

    /**
     * Reads the ladder through the tournament path, returning a ladders model rather than the flat
     * user list of getChallengeTopList.
     */
    @GET("api/client/$version/tournament/{id}/ladder")
    fun getMarathonLadder(@Path("id") marathonId: Int): Single<BaseResponse<MarathonLadders>>

    /**
     * The id fills the path and the invites body goes with PUT; the payload is a plain string.
     */
    @PUT("api/client/$version/tournament/{tournamentId}/invite")
    fun inviteMembersToMarathon(@Path("tournamentId") marathonId: Int,
                                @Body marathonInvites: MarathonInvites):
            Single<BaseResponse<String>>

    /**
     * Paged by page and limit like getChallengeHistory, but the items are Marathon models.
     */
    @GET("api/client/$version/user/tournament/history")
    fun getMarathonHistory(@Query("page") page: Int, @Query("limit") limit: Int):
            Single<BaseResponse<BaseListResponse<Marathon>>>
}
