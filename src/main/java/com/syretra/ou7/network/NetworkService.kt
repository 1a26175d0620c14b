/*
 * Declares the Retrofit contract for the app's backend: each abstract method is one HTTP call
 * whose verb and path come from its annotations, and Retrofit generates the implementation at
 * runtime. Every fixed path begins with api/client/ plus the version constant and is relative, so
 * it resolves against the base URL given to the Retrofit builder. Calls return RxJava types that
 * run the request on subscription and emit the decoded body or an error. Most bodies arrive
 * wrapped in BaseResponse, sometimes with a list or map page inside, while the few @Url methods
 * take a full address and return unwrapped or raw bodies.
 */
package com.syretra.ou7.network

import com.syretra.ou7.models.Banner
import com.syretra.ou7.models.BannerBaseResponse
import com.syretra.ou7.models.BaseResponse
import com.syretra.ou7.models.LocaleRequest
import com.syretra.ou7.models.RequestDeviceData
import com.syretra.ou7.models.activity.DayActivityUpdate
import com.syretra.ou7.models.auth.AuthEmail
import com.syretra.ou7.models.auth.AuthEmailCode
import com.syretra.ou7.models.auth.AuthId
import com.syretra.ou7.models.auth.AuthPhone
import com.syretra.ou7.models.auth.AuthPhoneCode
import com.syretra.ou7.models.auth.CodeSendResponse
import com.syretra.ou7.models.auth.LogOut
import com.syretra.ou7.models.auth.SendSMSResponse
import com.syretra.ou7.models.marathon.AddableMarathon
import com.syretra.ou7.models.marathon.ChallengeComplain
import com.syretra.ou7.models.marathon.ChallengeComplainReason
import com.syretra.ou7.models.marathon.MarathonAction
import com.syretra.ou7.models.marathon.MarathonChallengesResponse
import com.syretra.ou7.models.marathon.MarathonCovers
import com.syretra.ou7.models.marathon.MarathonInvitation
import com.syretra.ou7.models.marathon.MarathonItems
import com.syretra.ou7.models.marathon.MarathonShareLink
import com.syretra.ou7.models.marathon.MarathonSlack
import com.syretra.ou7.models.marathon.UserStateViewed
import com.syretra.ou7.models.music.MusicMainItems
import com.syretra.ou7.models.music.MusicMainResponseItems
import com.syretra.ou7.models.music.RadioResponseItems
import com.syretra.ou7.models.news.NewsItem
import com.syretra.ou7.models.news.NewsLiked
import com.syretra.ou7.models.push.PushReceived
import com.syretra.ou7.models.statistic.StatisticData
import com.syretra.ou7.models.statistic.StatisticDate
import com.syretra.ou7.models.training.CustomProgram
import com.syretra.ou7.models.training.CustomProgramCreator
import com.syretra.ou7.models.training.CustomProgramItem
import com.syretra.ou7.models.training.CustomProgramTraining
import com.syretra.ou7.models.training.Filters
import com.syretra.ou7.models.training.HistoryCustomTrainingItem
import com.syretra.ou7.models.training.HistoryOfTrainingByDay
import com.syretra.ou7.models.training.HistoryTraining
import com.syretra.ou7.models.training.TrainingCategory
import com.syretra.ou7.models.training.TrainingCategoryItem
import com.syretra.ou7.models.training.TrainingDone
import com.syretra.ou7.models.training.TrainingItem
import com.syretra.ou7.models.training.WeatherResponse
import com.syretra.ou7.models.user.EditUser
import com.syretra.ou7.models.user.RegisterUser
import com.syretra.ou7.models.user.User
import com.syretra.ou7.models.user.UserAchievementListByType
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.models.user.UserContacts

import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface NetworkService {
    companion object {
        /**
         * Must be const because annotation arguments need compile-time constants; it is inlined
         * into every fixed path in this interface, so changing it moves all those endpoints to
         * another API version at once.
         */
        const val version = "v8"
    }

    /**
     * The SMS, email, firebase and social registration calls all post the same RegisterUser body,
     * so only the path tells the server which channel is used.
     */
    @POST("api/client/$version/register/sms")
    fun registerSMS(@Body register: RegisterUser): Single<BaseResponse<User>>

    @POST("api/client/$version/register/email")
    fun registerEmail(@Body register: RegisterUser): Single<BaseResponse<User>>

    @POST("api/client/$version/register/firebase")
    fun registerFirebase(@Body register: RegisterUser): Single<BaseResponse<User>>

    /**
     * Unlike loginSMS, which sends a phone with a code, this sends only AuthPhone.
     */
    @POST("api/client/$version/login/firebase")
    fun loginFirebase(@Body phone: AuthPhone): Single<BaseResponse<User>>

    @POST("api/client/$version/register/social")
    fun registerSocial(@Body register: RegisterUser): Single<BaseResponse<User>>

    @POST("api/client/$version/login/sms")
    fun loginSMS(@Body phone: AuthPhoneCode): Single<BaseResponse<User>>

    @POST("api/client/$version/login/social")
    fun loginSocial(@Body phone: AuthId): Single<BaseResponse<User>>

    @POST("api/client/$version/login/email")
    fun loginEmail(@Body email: AuthEmailCode): Single<BaseResponse<User>>

    /**
     * First step of the SMS flow; verificationSMS then posts the phone together with the received
     * code to the check endpoint.
     */
    @POST("api/client/$version/verification/sms/send")
    fun sendSMS(@Body phone: AuthPhone): Single<BaseResponse<SendSMSResponse>>

    /**
     * Sends the phone with a code, whereas the firebase variant posting to user/change/phone sends
     * only AuthPhone.
     */
    @POST("api/client/$version/user/change/phone/uz")
    fun verificationSMSForPhoneChange(@Body phone: AuthPhoneCode): Single<BaseResponse<User>>

    @POST("api/client/$version/user/change/email")
    fun verificationEmailForPhoneChange(@Body email: AuthEmailCode): Single<BaseResponse<User>>

    @POST("api/client/$version/user/change/phone")
    fun verificationFireBaseForPhoneChange(@Body phone: AuthPhone): Single<BaseResponse<User>>

    @POST("api/client/$version/verification/sms/check")
    fun verificationSMS(@Body phone: AuthPhoneCode): Single<BaseResponse<CodeSendResponse>>

    @POST("api/client/$version/verification/email/check")
    fun verificationEmail(@Body phone: AuthEmailCode): Single<BaseResponse<CodeSendResponse>>

    /**
     * The server answers with a plain String payload inside BaseResponse rather than a user.
     */
    @POST("api/client/$version/logout")
    fun logout(@Body id: LogOut): Single<BaseResponse<String>>

    @POST("api/client/$version/verification/email/send")
    fun sendCodeByEmail(@Body phone: AuthEmail): Single<BaseResponse<String>>

    @GET("api/client/$version/user")
    fun getUser(): Single<BaseResponse<User>>

    /**
     * The id fills the {id} segment, so getOtherUser(5) requests api/client/v8/user/5.
     */
    @GET("api/client/$version/user/{id}")
    fun getOtherUser(@Path("id") id: Int): Single<BaseResponse<User>>

    @PUT("api/client/$version/user/edit")
    fun userEdit(@Body user: EditUser): Single<BaseResponse<User>>

    /**
     * Paged by page and limit query parameters; for example page=2, limit=20 is sent as
     * ?page=2&limit=20.
     */
    @GET("api/client/$version/training/system")
    fun getTrainingCategoryList(@Query("page")page: Int, @Query("limit")limit: Int): Single<BaseResponse<BaseListResponse<TrainingCategoryItem>>>

    @GET("api/client/$version/training/system/type_and_level")
    fun getFilters(): Single<BaseResponse<Filters>>

    /**
     * Retrofit omits a query parameter whose value is null, so passing null for level sends no
     * level filter at all, while types is always sent as one string value.
     */
    @GET("api/client/$version/training/system/{categoryId}")
    fun getTrainingList(@Path("categoryId") id: Int, @Query("types")types: String, @Query("level")level: Int?): Single<BaseResponse<TrainingCategory>>

    /**
     * Path values bind by name, not by argument position: the first argument fills {trainingId}
     * even though {categoryId} comes first in the URL.
     */
    @GET("api/client/$version/training/system/{categoryId}/child/{trainingId}")
    fun getTrainingByCategory(@Path("trainingId") id: Int, @Path("categoryId") categoryId: Int): Single<BaseResponse<TrainingItem>>

    @PUT("api/client/$version/training/system/{categoryId}/child/{trainingId}/done")
    fun completeTraining(
        @Path("categoryId") categoryId: Int?,
        @Path("trainingId") trainingId: Int?,
        @Body id: TrainingDone
    ): Single<BaseResponse<String>>

    @GET("api/client/$version/user/training/history/custom")
    fun getCustomTrainingHistory(): Single<BaseResponse<BaseListResponse<HistoryCustomTrainingItem>>>

    /**
     * Posts a finished custom training and receives a history page back in the same item type it
     * sent.
     */
    @POST("api/client/$version/training/custom/done")
    fun saveCustomTraining(@Body customTraining: HistoryCustomTrainingItem): Single<BaseResponse<BaseListResponse<HistoryCustomTrainingItem>>>

    @POST("api/client/$version/program/custom/add")
    fun createCustomProgram(
        @Body selectedList: CustomProgramCreator
    ): Single<BaseResponse<CustomProgram>>

    @GET("api/client/$version/program/custom/list")
    fun getCustomProgramList(): Single<BaseResponse<BaseListResponse<CustomProgramItem>>>

    @GET("api/client/$version/program/custom/{id}")
    fun getCustomProgram(@Path("id")id: Int): Single<BaseResponse<CustomProgram>>

    /**
     * Response<Void> skips body decoding; the caller judges success from the status code alone.
     */
    @DELETE("api/client/$version/program/custom/{id}")
    fun deleteCustomProgram(@Path("id")id: Int): Single<Response<Void>>

    /**
     * Pages by offset rather than page, unlike the other paged calls, and reads the training path
     * instead of training/system while decoding the same item type.
     */
    @GET("api/client/$version/training")
    fun getCustomProgramTrainingCategoryList(@Query("offset")offset: Int, @Query("limit")limit: Int): Single<BaseResponse<BaseListResponse<TrainingCategoryItem>>>

    //********************MUSIC API*******************//
    @GET("api/client/$version/playlist/{id}")
    fun getAlbum(@Path("id") id: Int): Single<BaseResponse<RadioResponseItems>>

    /**
     * Paged like the other page/limit calls, while getMusics and getRadioList below return whole
     * lists without paging.
     */
    @GET("api/client/$version/playlist")
    fun getAlbumList(@Query("page")page: Int, @Query("limit")limit: Int): Single<BaseResponse<BaseListResponse<MusicMainItems>>>

    @GET("api/client/$version/music")
    fun getMusics(): Single<BaseResponse<List<MusicMainResponseItems>>>

    @GET("api/client/$version/radio")
    fun getRadioList(): Single<BaseResponse<List<RadioResponseItems>>>

    //********************MuraphonApi*******************//
    @GET("api/client/$version/marathon/{id}")
    fun getMarathon(@Path("id") id: Int): Single<BaseResponse<MarathonItems>>

    @GET("api/client/$version/user/marathon")
    fun getMarathonAndChallenges(): Single<BaseResponse<MarathonChallengesResponse>>

    @POST("api/client/$version/marathon/add")
    fun addChallenge(@Body marathon: AddableMarathon): Single<BaseResponse<MarathonItems>>

    @PUT("api/client/$version/marathon/invite")
    fun inviteMembersToMarathon(@Body marathon: MarathonInvitation): Single<BaseResponse<MarathonItems>>

    /**
     * The slug lookup travels in a POST body instead of a path or query value.
     */
    @POST("api/client/$version/marathon/get_by_slug")
    fun getMarathonBySlack(@Body slack: MarathonSlack): Single<BaseResponse<MarathonItems>>

    @GET("api/client/$version/cover")
    fun getMarathonCovers(): Single<BaseResponse<BaseListResponse<MarathonCovers>>>

    /**
     * Posts an action and gets back the same combined marathon-and-challenges payload that
     * getMarathonAndChallenges returns.
     */
    @POST("api/client/$version/user/marathon/action")
    fun getMarathonAction(@Body marathon: MarathonAction): Single<BaseResponse<MarathonChallengesResponse>>

    /**
     * Paged by page and limit like the news and training lists.
     */
    @GET("api/client/$version/user/marathon/history/list")
    fun getMarathonHistory(@Query("page")page: Int, @Query("limit")limit: Int): Single<BaseResponse<BaseListResponse<MarathonItems>>>

    @GET("api/client/$version/marathon/link/generate")
    fun getShareLink(): Single<BaseResponse<MarathonShareLink>>

    /**
     * Reports a viewed state through PUT; the reply carries only a String.
     */
    @PUT("api/client/$version/user/marathon/results/state")
    fun userStateViewed(@Body data: UserStateViewed): Single<BaseResponse<String>>
    //********************MuraphonApiEnds*******************//

    @GET("api/client/$version/user/training/history")
    fun getProgramHistory(): Single<BaseResponse<List<CustomProgramTraining>>>

    /**
     * Hits the same user/training/history path as getProgramHistory; this one adds page and limit
     * and decodes the data as a map from String keys to HistoryOfTrainingByDay instead of a list.
     */
    @GET("api/client/$version/user/training/history")
    fun getTrainingHistory(@Query("page")page: Int, @Query("limit")limit: Int): Single<BaseResponse<BaseMapResponse<String, HistoryOfTrainingByDay>>>

    @GET("api/client/$version/user/training/history/system")
    fun getSystemTrainingHistory(): Single<BaseResponse<BaseListResponse<HistoryTraining>>>

    //News
    @GET("api/client/$version/news")
    fun getNewsList(@Query("page")page: Int, @Query("limit")limit: Int): Single<BaseResponse<BaseListResponse<NewsItem>>>

    @GET("api/client/$version/news/{id}")
    fun getNewsItem(@Path("id") id: Int): Single<BaseResponse<NewsItem>>

    /**
     * The like state is sent in the PUT body, while the news id goes into the path.
     */
    @PUT("api/client/$version/news/{id}/like")
    fun likeNewsItem(@Path("id") id: Int, @Body liked: NewsLiked): Single<BaseResponse<String>>

    //WheatherApiList
    @GET
    fun getWeather(@Url url: String, @Query("lat")lat: Int,
                   @Query("lon") lon: Int, @Query("appid")key: String,
                   @Query("lang")lang: String): Single<WeatherResponse>

    /**
     * Posts the contact data and gets back a map from String keys to basic user information.
     */
    @POST("api/client/$version/user/friends/available")
    fun checkPhones(@Body marathon: UserContacts): Single<BaseResponse<Map<String, UserBasicInformation>>>

    @GET
    fun getTempHtml(@Url url: String): Single<Response<okhttp3.ResponseBody>>

    /**
     * Returns an Observable and a BannerBaseResponse wrapper, unlike the BaseResponse-based Single
     * calls around it.
     */
    @GET
    fun checkForNews(@Url url: String): Observable<BannerBaseResponse<Banner>>

    /**
     * Device registration answers with a String payload only.
     */
    @POST("api/client/$version/device/add")
    fun registerDevice(@Body data: RequestDeviceData): Single<BaseResponse<String>>

    @POST("api/client/$version/marathon/complaint/create")
    fun setChallengeComplainReason(@Body complain: ChallengeComplain): Single<BaseResponse<String>>

    @GET("api/client/$version/marathon/complaint/list")
    fun getChallengeComplainReasonList(): Single<BaseResponse<List<ChallengeComplainReason>>>

    /**
     * Acknowledging a push returns achievement lists grouped by type, the same shape as
     * getAllAchievements.
     */
    @POST("api/client/$version/device/approve/push")
    fun pushReceived(@Body pushReceived: PushReceived): Single<BaseResponse<List<UserAchievementListByType>>>

    /**
     * Kotlin overload resolution picks this path-only version when no id is given; the overload
     * below inserts the id into user/{id}/achievements.
     */
    @GET("api/client/$version/user/achievements")
    fun getAllAchievements(): Single<BaseResponse<List<UserAchievementListByType>>>

    @GET("api/client/$version/user/{id}/achievements")
    fun getAllAchievements(@Path("id") id: Int): Single<BaseResponse<List<UserAchievementListByType>>>

    /**
     * Statistics are fetched with POST because the date selection travels in the request body.
     */
    @POST("api/client/$version/user/statistic")
    fun getStatistic(@Body date: StatisticDate): Single<BaseResponse<StatisticData>>

    @POST("api/client/$version/device/change/locale")
    fun changeLocale(@Body data: LocaleRequest): Single<BaseResponse<String>>

    /**
     * Posts the day's activity and returns the refreshed User.
     */
    @POST("api/client/$version/user/activity/update")
    fun dayActivityUpdate(@Body data: DayActivityUpdate): Single<BaseResponse<User>>
}
