/*
 * Declares the main set of Retrofit calls against the versioned client API: music, playlists and
 * radio, news, system and custom trainings, programs, nutrition, and a weather lookup on a
 * caller-given URL. Most calls return a single-result RxJava stream wrapped in the shared response
 * envelope; calls that only change state return the raw HTTP response, so the caller checks the
 * status itself. Training progress logs are PUT to a benedicat_salva path, read back with GET on
 * that same path and cleared with DELETE for system trainings or PATCH for custom ones.
 */
package com.syretra.ou7.network.service

import com.syretra.ou7.models.BaseResponse
import com.syretra.ou7.models.challenge.ChallengeCovers
import com.syretra.ou7.models.music.MusicMainItems
import com.syretra.ou7.models.music.MusicMainResponseItems
import com.syretra.ou7.models.music.RadioResponseItems
import com.syretra.ou7.models.news.NewsItem
import com.syretra.ou7.models.news.NewsLiked
import com.syretra.ou7.models.nutrition.NutritionCategory
import com.syretra.ou7.models.nutrition.NutritionCreate
import com.syretra.ou7.models.nutrition.NutritionMealLike
import com.syretra.ou7.models.nutrition.NutritionProgram
import com.syretra.ou7.models.nutrition.NutritionWeeklyProgram
import com.syretra.ou7.models.training.CustomProgram
import com.syretra.ou7.models.training.CustomProgramCreator
import com.syretra.ou7.models.training.CustomProgramTraining
import com.syretra.ou7.models.training.CustomTrainingItemLog
import com.syretra.ou7.models.training.CustomTrainingWeather
import com.syretra.ou7.models.training.Filters
import com.syretra.ou7.models.training.HistoryCustomTrainingItem
import com.syretra.ou7.models.training.HistoryCustomTrainingItemId
import com.syretra.ou7.models.training.HistoryOfTrainingByDay
import com.syretra.ou7.models.training.HistoryTrainingsTimes
import com.syretra.ou7.models.training.RestoredTrainingId
import com.syretra.ou7.models.training.SystemTrainingItemLog
import com.syretra.ou7.models.training.SystemTrainingRestores
import com.syretra.ou7.models.training.TrainingCategory
import com.syretra.ou7.models.training.TrainingCategoryItem
import com.syretra.ou7.models.training.TrainingDone
import com.syretra.ou7.models.training.TrainingItem
import com.syretra.ou7.models.training.TrainingStart
import com.syretra.ou7.models.training.WeatherResponse
import com.syretra.ou7.network.BaseListResponse
import com.syretra.ou7.network.BaseMapResponse
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface NetworkService {

    companion object {
        /**
         * Compiled into every path below, so changing it moves all these endpoints to another API
         * version at once.
         */
        const val version = "v13"
    }

    @GET("api/client/$version/music")
    fun getMusics(): Single<BaseResponse<List<MusicMainResponseItems>>>

    /**
     * Paged by page and limit; the items arrive inside the shared list wrapper.
     */
    @GET("api/client/$version/playlist")
    fun getAlbumList(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<BaseResponse<BaseListResponse<MusicMainItems>>>

    /**
     * The token comes back as a bare string inside the envelope.
     */
    @GET("api/client/$version/apn_token")
    fun getAppleMusicDevToken(): Single<BaseResponse<String>>

    @GET("api/client/$version/radio")
    fun getRadioList(): Single<BaseResponse<List<RadioResponseItems>>>

    @GET("api/client/$version/news")
    fun getNewsList(
        @Query("page") page: Int, @Query("limit") limit: Int
    ): Single<BaseResponse<BaseListResponse<NewsItem>>>

    /**
     * Takes a count rather than page and limit, and returns a plain list without the paging
     * wrapper.
     */
    @GET("api/client/$version/news/latest")
    fun getNewsLatestList(@Query("count") limitCount: Int): Single<BaseResponse<List<NewsItem>>>

    /**
     * Same path as the overload below, without the vfl query; Kotlin picks the overload by
     * argument count.
     */
    @GET("api/client/$version/news/{id}")
    fun getNewsItem(@Path("id") itemId: Int): Single<BaseResponse<NewsItem>>

    /**
     * Adds vfl as a query parameter on the same news path.
     */
    @GET("api/client/$version/news/{id}")
    fun getNewsItem(@Path("id") itemId: Int, @Query("vfl") vfl: Int):
            Single<BaseResponse<NewsItem>>

    /**
     * Returns Response<Void>, so success is read from the status; the like body goes with PUT.
     */
    @PUT("api/client/$version/news/{id}/like")
    fun likeNewsItem(
        @Path("id") newsId: Int, @Body newsLiked: NewsLiked
    ): Single<Response<Void>>

    /**
     * Sends no body, only the id in the path.
     */
    @PUT("api/client/$version/news/{id}/share")
    fun shareNewsItem(@Path("id") newsId: Int): Single<Response<Void>>

    ///// training

    @GET("api/client/$version/training")
    fun getCustomProgramTrainingCategoryList(
        @Query("offset") offset: Int, @Query("limit") limit: Int
    ): Single<BaseResponse<BaseListResponse<TrainingCategoryItem>>>

    /**
     * System trainings are paged by page and limit, while the custom category list above uses
     * offset and limit.
     */
    @GET("api/client/$version/training/system")
    fun getTrainingCategoryList(
        @Query("page") page: Int, @Query("limit") limit: Int
    ): Single<BaseResponse<BaseListResponse<TrainingCategoryItem>>>

    @GET("api/client/$version/training/system/type_and_level")
    fun getFilters(): Single<BaseResponse<Filters>>

    /**
     * Retrofit omits a null query value, so a null level leaves level out of the URL; types is
     * always sent as given.
     */
    @GET("api/client/$version/training/system/{categoryId}")
    fun getTrainingList(
        @Path("categoryId") categoryId: Int, @Query("types") types: String, @Query("level") level: Int?
    ): Single<BaseResponse<TrainingCategory>>

    /**
     * The signature lists trainingId first while the URL has categoryId first; Retrofit binds path
     * values by name, so only the names matter.
     */
    @GET("api/client/$version/training/system/{categoryId}/child/{trainingId}")
    fun getTrainingByCategory(
        @Path("trainingId") trainingId: Int, @Path("categoryId") categoryId: Int
    ): Single<BaseResponse<TrainingItem>>

    /**
     * Posts to the same child path as getTrainingByCategory plus /start; the response carries a
     * history item id.
     */
    @POST("api/client/$version/training/system/{categoryId}/child/{trainingId}/start")
    fun startTraining(
        @Path("categoryId") categoryId: Int?,
        @Path("trainingId") trainingId: Int?,
        @Body userId: TrainingStart
    ): Single<BaseResponse<HistoryCustomTrainingItemId>>

    /**
     * Ends the training on the matching /end path with the done body; the payload is a plain
     * string.
     */
    @POST("api/client/$version/training/system/{categoryId}/child/{trainingId}/end")
    fun completeTraining(
        @Path("categoryId") categoryId: Int?,
        @Path("trainingId") trainingId: Int?,
        @Body userId: TrainingDone
    ): Single<BaseResponse<String>>

    /**
     * Each page is a map from a string key to that key's training history.
     */
    @GET("api/client/$version/user/training/history")
    fun getTrainingHistory(
        @Query("page") page: Int, @Query("limit") limit: Int
    ): Single<BaseResponse<BaseMapResponse<String, HistoryOfTrainingByDay>>>

    @GET("api/client/$version/user/training/history/spent_time")
    fun getTrainingTime(): Single<BaseResponse<HistoryTrainingsTimes>>

    /**
     * Posts the full custom item and gets back an id, the same response type startTraining
     * returns.
     */
    @POST("api/client/$version/training/custom/start")
    fun startCustomTraining(
        @Body customTraining: HistoryCustomTrainingItem
    ): Single<BaseResponse<HistoryCustomTrainingItemId>>

    /**
     * Posts the same custom item type to the end path; the payload is a plain string.
     */
    @POST("api/client/$version/training/custom/end")
    fun saveCustomTraining(@Body customTraining: HistoryCustomTrainingItem):
            Single<BaseResponse<String>>

    @GET("api/client/$version/user/training/check_broken")
    fun haveRestoredTraining():
            Single<BaseResponse<RestoredTrainingId>>

    /**
     * Reads saved progress of a system training; DELETE on this path clears it and PUT stores it.
     */
    @GET("api/client/$version/training/benedicat_salva/system/{trainingId}")
    fun getTraining(@Path("trainingId") trainingId: Int):
            Single<BaseResponse<SystemTrainingRestores>>

    @DELETE("api/client/$version/training/benedicat_salva/system/{trainingId}")
    fun clearRestoredSystemTraining(@Path("trainingId") trainingId: Int):
            Single<Response<Unit>>

    /**
     * The log body is stored with PUT on the path that getTraining reads.
     */
    @PUT("api/client/$version/training/benedicat_salva/system/{trainingId}")
    fun saveTrainingLogs(
        @Path("trainingId") trainingId: Int?, @Body items: SystemTrainingItemLog
    ): Single<Response<Unit>>

    /**
     * Reads from the user's history path, not from the benedicat_salva path used by
     * getRestoredCustomTraining.
     */
    @GET("api/client/$version/user/training/history/custom/{id}")
    fun getCustomTraining(@Path("id") customId: Int): Single<BaseResponse<HistoryCustomTrainingItem>>

    @PUT("api/client/$version/training/benedicat_salva/custom/{trainingId}")
    fun saveCustomTrainingLogs(
        @Path("trainingId") trainingId: Int, @Body customTrainingLog: CustomTrainingItemLog
    ): Single<Response<Unit>>

    @GET("api/client/$version/training/benedicat_salva/custom/{trainingId}")
    fun getRestoredCustomTraining(@Path("trainingId") trainingId: Int):
            Single<BaseResponse<HistoryCustomTrainingItem>>

    /**
     * Clears with PATCH and a weather body, not with DELETE as clearRestoredSystemTraining does.
     */
    @PATCH("api/client/$version/training/benedicat_salva/custom/{trainingId}")
    fun clearRestoredCustomTraining(
        @Path("trainingId") trainingId: Int, @Body customTrainingWeather: CustomTrainingWeather
    ): Single<Response<Unit>>

    @GET("api/client/$version/cover")
    fun getChallengeCovers(): Single<BaseResponse<BaseListResponse<ChallengeCovers>>>

    /**
     * Both query values are Ints, so the start date is sent as a number, not as a formatted date.
     */
    @GET("api/client/$version/program/history")
    fun getCustomProgramHistory(
        @Query("days_count") daysCount: Int, @Query("start_date") start: Int,
    ): Single<BaseResponse<List<CustomProgramTraining>>>

    @GET("api/client/$version/program/future")
    fun getCustomProgramFuture():
            Single<BaseResponse<List<CustomProgramTraining>>>

    @GET("api/client/$version/program")
    fun getCustomProgram(): Single<BaseResponse<CustomProgram>>

    /**
     * Posts the selection and returns the resulting program; DELETE on the same path follows
     * below.
     */
    @POST("api/client/$version/program")
    fun createCustomProgram(@Body selectedList: CustomProgramCreator):
            Single<BaseResponse<CustomProgram>>

    @DELETE("api/client/$version/program")
    fun deleteCustomProgram(): Single<Response<Void>>

    /**
     * A property rather than a function: Retrofit treats the annotated getter as a GET on the same
     * path as getTrainingHistory, but with no paging and a list result, and each read builds a new
     * Single.
     */
    @get:GET("api/client/$version/user/training/history")
    val programHistory: Single<BaseResponse<List<CustomProgramTraining>>>

    @GET
    fun getWeather(
        @Url weatherApiUrl: String, @Query("lat") latitude: Double,
        @Query("lon") longitude: Double, @Query("appid") appId: String,
        @Query("lang") localization: String
    ): Single<WeatherResponse>

    @GET("api/client/$version/nutrition")
    fun getNutritionProgram():
            Single<BaseResponse<NutritionWeeklyProgram>>

    /**
     * Returns the raw response, so the caller checks the status of the like.
     */
    @POST("api/client/$version/nutrition/like")
    fun likeNutritionProgramMeal(@Body mealLiked: NutritionMealLike):
            Single<Response<Unit>>

    @GET("api/client/$version/nutrition/categories")
    fun getNutritionCategories():
            Single<BaseResponse<List<NutritionCategory>>>

    @GET("api/client/$version/nutrition/next")
    fun getNutritionNextMeal():
            Single<BaseResponse<NutritionProgram>>

    /**
     * DELETE here and the POST of createNutritionProgram below share the same nutrition path.
     */
    @DELETE("api/client/$version/nutrition")
    fun deleteNutritionProgram(): Single<Response<Unit>>

    @POST("api/client/$version/nutrition")
    fun createNutritionProgram(@Body userData: NutritionCreate):
            Single<BaseResponse<String>>

}
