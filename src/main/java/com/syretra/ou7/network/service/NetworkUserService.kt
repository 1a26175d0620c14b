/*
 * Declares the Retrofit HTTP endpoints for the user account: login, registration and code
 * verification by SMS, email or social id, profile edits, statistics and activity, device
 * registration, banners, achievements and contacts. Every fixed path starts with api/client/ and
 * the version constant, so changing that constant moves all of them together. Most calls return an
 * RxJava Single of BaseResponse around the parsed payload. A few return a raw Retrofit Response so
 * the caller reads the status code itself, and dayActivityUpdate returns a Completable. Under the
 * Retrofit RxJava adapter a request is sent only when the returned stream is subscribed.
 */
package com.syretra.ou7.network.service

import com.syretra.ou7.models.BannerMarathon
import com.syretra.ou7.models.BaseResponse
import com.syretra.ou7.models.LocaleRequest
import com.syretra.ou7.models.RequestAdditionalDeviceData
import com.syretra.ou7.models.RequestDeviceData
import com.syretra.ou7.models.activity.DayActivityUpdate
import com.syretra.ou7.models.activity.UserActivityResponseByDate
import com.syretra.ou7.models.auth.AuthEmail
import com.syretra.ou7.models.auth.AuthEmailCode
import com.syretra.ou7.models.auth.AuthId
import com.syretra.ou7.models.auth.AuthPhone
import com.syretra.ou7.models.auth.AuthPhoneCode
import com.syretra.ou7.models.auth.CodeSendResponse
import com.syretra.ou7.models.auth.LogOut
import com.syretra.ou7.models.auth.SendSMSResponse
import com.syretra.ou7.models.push.PushReceived
import com.syretra.ou7.models.statistic.StatisticData
import com.syretra.ou7.models.statistic.StatisticDate
import com.syretra.ou7.models.user.EditUser
import com.syretra.ou7.models.user.RegisterUser
import com.syretra.ou7.models.user.User
import com.syretra.ou7.models.user.UserAchievementListByType
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.models.user.UserContacts
import com.syretra.ou7.models.user.UserLinkedAccountRequest
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface NetworkUserService {

    companion object {
        /**
         * This must be const because it is interpolated into annotation arguments, which must be
         * compile-time constants; with v13, getUser resolves to api/client/v13/user relative to
         * the base URL.
         */
        const val version = "v13"
    }
    @GET("api/client/$version/user")
    fun getUser(): Single<BaseResponse<User>>

    @POST("api/client/$version/logout")
    fun logout(@Body id: LogOut): Single<BaseResponse<String>>

    @POST("api/client/$version/login/sms")
    fun loginSMS(@Body phone: AuthPhoneCode): Single<BaseResponse<User>>

    @POST("api/client/$version/login/email")
    fun loginEmail(@Body email: AuthEmailCode): Single<BaseResponse<User>>

    @POST("api/client/$version/login/social")
    fun loginSocial(@Body authId: AuthId): Single<BaseResponse<User>>

    @POST("api/client/$version/register/sms")
    fun registerSMS(@Body register: RegisterUser): Single<BaseResponse<User>>

    @POST("api/client/$version/register/email")
    fun registerEmail(@Body register: RegisterUser): Single<BaseResponse<User>>

    @POST("api/client/$version/register/social")
    fun registerSocial(@Body register: RegisterUser): Single<BaseResponse<User>>

    @POST("api/client/$version/verification/sms/send")
    fun sendSMS(@Body phone: AuthPhone): Single<BaseResponse<SendSMSResponse>>

    @POST("api/client/$version/verification/email/send")
    fun sendCodeByEmail(@Body email: AuthEmail): Single<BaseResponse<String>>

    @POST("api/client/$version/user/change/email")
    fun verificationEmailForPhoneChange(@Body email: AuthEmailCode): Single<BaseResponse<User>>

    @POST("api/client/$version/user/change/phone/uz")
    fun verificationSMSForPhoneChange(@Body phone: AuthPhoneCode): Single<BaseResponse<User>>

    @POST("api/client/$version/verification/sms/check")
    fun verificationSMS(@Body phone: AuthPhoneCode): Single<BaseResponse<CodeSendResponse>>

    @POST("api/client/$version/verification/email/check")
    fun verificationEmail(@Body email: AuthEmailCode): Single<BaseResponse<CodeSendResponse>>

    @POST("api/client/$version/device/change/locale")
    fun changeLocale(@Body data: LocaleRequest): Single<BaseResponse<String>>

    @PUT("api/client/$version/user/edit")
    fun userEdit(@Body user: EditUser): Single<BaseResponse<User>>

    @POST("api/client/$version/user/statistic")
    fun getStatistic(@Body date: StatisticDate): Single<BaseResponse<StatisticData>>

    /**
     * The Int goes into the query string, so getMainActivity(20) requests
     * api/client/v13/user/activity/get?date=20.
     */
    @GET("api/client/$version/user/activity/get")
    fun getMainActivity(@Query("date") date: Int): Single<BaseResponse<List<UserActivityResponseByDate>>>

    /**
     * With a Completable the response body is ignored, and under the RxJava adapter a non-2xx
     * status arrives as an error rather than as data.
     */
    @POST("api/client/$version/user/activity/update")
    fun dayActivityUpdate(@Body data: DayActivityUpdate): Completable

    /**
     * The string passed here replaces the relative path, and a full URL bypasses the base URL.
     * Wrapping the body in Response skips the converter and lets a non-2xx status arrive as a
     * normal value, not an error.
     */
    @GET
    fun getTempHtml(@Url url: String): Single<Response<ResponseBody>>

    /**
     * Response of Void discards any body, so success must be judged from the status code by the
     * caller.
     */
    @POST("api/client/$version/device/add")
    fun registerDevice(@Body data: RequestDeviceData): Single<Response<Void>>

    @POST("api/client/$version/device/add/additional")
    fun registerAdditionalDevice(
        @Body data: RequestAdditionalDeviceData
    ): Single<BaseResponse<String>>

    /**
     * Like registerDevice, only the status code of this response carries information.
     */
    @GET("api/client/$version/how_do_you_do_fellow_kids")
    fun checkBannerInFirstStart(): Single<Response<Void>>

    @GET("api/client/$version/user/check/banner")
    fun checkBanner(): Single<BaseResponse<BannerMarathon>>

    /**
     * bannerId fills the path segment, so checkBannerViewed(5) sends PUT
     * api/client/v13/user/confirm/banner/5.
     */
    @PUT("api/client/$version/user/confirm/banner/{bannerId}")
    fun checkBannerViewed(@Path("bannerId") bannerId: Int): Single<BaseResponse<String>>

    @POST("api/client/$version/user/link/additional_account")
    fun addAccount(@Body request: UserLinkedAccountRequest): Single<BaseResponse<User>>

    /**
     * This overload puts the id into the path; the one below requests the same list without an id
     * segment.
     */
    @GET("api/client/$version/user/{id}/achievements")
    fun getAllAchievements(@Path("id") id: Int): Single<BaseResponse<List<UserAchievementListByType>>>

    @GET("api/client/$version/user/achievements")
    fun getAllAchievements(): Single<BaseResponse<List<UserAchievementListByType>>>

    @POST("api/client/$version/device/approve/push")
    fun pushReceived(@Body pushReceived: PushReceived): Single<BaseResponse<List<UserAchievementListByType>>>

    /**
     * The response data is a JSON object that is parsed into a map keyed by String.
     */
    @POST("api/client/$version/user/friends/available")
    fun checkPhones(@Body request: UserContacts): Single<BaseResponse<Map<String, UserBasicInformation>>>

    /**
     * This shares the user/ prefix with getUser but appends the numeric id, so getOtherUser(7)
     * requests api/client/v13/user/7.
     */
    @GET("api/client/$version/user/{id}")
    fun getOtherUser(@Path("id") id: Int): Single<BaseResponse<User>>

}
