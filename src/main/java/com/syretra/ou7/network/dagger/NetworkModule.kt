package com.syretra.ou7.network.dagger

import android.app.Application
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.syretra.ou7.logger.logs.ErrorLogRepository
import com.syretra.ou7.models.deserializer.TrainingHistoryDeserialize
import com.syretra.ou7.network.BaseMapResponse
import com.syretra.ou7.network.interceptor.AppleMusicNetworkInterceptor
import com.syretra.ou7.network.interceptor.DenchikNotificationsNetworkInterceptor
import com.syretra.ou7.network.interceptor.DownloadProgressInterceptor
import com.syretra.ou7.network.interceptor.ErrorNetworkInterceptor
import com.syretra.ou7.network.interceptor.NetworkInterceptor
import com.syretra.ou7.network.service.AppleMusicNetworkService
import com.syretra.ou7.network.service.DenchikNotificationsService
import com.syretra.ou7.network.service.ErrorNetworkService
import com.syretra.ou7.network.service.GoogleFitNetworkService
import com.syretra.ou7.network.service.MainNetworkService
import com.syretra.ou7.network.service.NetworkChallengeService
import com.syretra.ou7.network.service.NetworkService
import com.syretra.ou7.network.service.NetworkUserService
import com.syretra.ou7.network.service.ProgressDownloadService
import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * With -Dou7.backend=http://127.0.0.1:PORT every host the app names is sent to that server, the
 * host becoming the first path segment; unset, the app keeps its own URLs.
 */
fun backendUrl(url: String): String =
    System.getProperty("ou7.backend")?.let { url.replaceFirst(Regex("^https?://([^/]+)/?"), "$it/$1/") } ?: url

@Suppress("NAME_SHADOWING")
@Module
class NetworkModule {

    @Provides
    @Singleton
    internal fun provideGson(): Gson =
        GsonBuilder().apply {
            // Maps Kotlin camelCase fields to snake_case JSON names in both directions, e.g.
            // totalTime to and from total_time.
            setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            // Only types declared exactly as BaseMapResponse go to TrainingHistoryDeserialize
            // instead of reflection; registerTypeAdapter does not cover subclasses.
            registerTypeAdapter(BaseMapResponse::class.java, TrainingHistoryDeserialize())
        }.create()


    @Provides
    @Singleton
    internal fun provideOkHttpCache(app: Application): Cache {
        // 10 * 1024 * 1024 = 10,485,760 bytes (10 MiB) in app.cacheDir; this one Cache instance is
        // given to every client below, so they all draw on the same space.
        val cacheSize = 10 * 1024 * 1024
        return Cache(app.cacheDir, cacheSize.toLong())
    }

    @Provides
    @Singleton
    internal fun provideOkHttpClient(
        cache: Cache,
        errorLogRepository: ErrorLogRepository
    ): OkHttpClient {

        val loggingInterceptor = HttpLoggingInterceptor()
        // Level.NONE passes traffic through without logging; raising it here affects only this
        // client's calls.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        return OkHttpClient.Builder().apply {
            // Application interceptors run in the order added, so NetworkInterceptor sees each
            // request before the logging interceptor and each response after it.
            addInterceptor(NetworkInterceptor(errorLogRepository))
            addInterceptor(loggingInterceptor)
            cache(cache)
            // These five-minute write, read and connect limits cover every call through this
            // client, which also backs the Challenge, User and Main Retrofits.
            writeTimeout(5,TimeUnit.MINUTES)
            readTimeout(5,TimeUnit.MINUTES)
            connectTimeout(5,TimeUnit.MINUTES)
        }.build()
    }

    @Provides
    @Singleton
    internal fun provideBaseRetrofit(
        okHttpClient: OkHttpClient,
        gson: Gson
    ): Retrofit {
        // Unqualified, so any plain Retrofit injection gets this one; the RxJava2 adapter lets
        // service methods return Observable, Single, Completable and similar types.
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(backendUrl("https://ntp.fitness-app.example/"))
            .client(okHttpClient)
            .build()
    }

    /**
     * This Retrofit and the UserProvider and MainProvider ones differ from the base Retrofit only
     * in host and qualifier, sharing its client and Gson.
     */
    @Provides
    @Singleton
    @ChallengeProvider
    internal fun provideChallengeRetrofit(
        okHttpClient: OkHttpClient,
        gson: Gson
    ): Retrofit {
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(backendUrl("https://tmt.fitness-app.example/"))
            .client(okHttpClient)
            .build()
    }

    @Provides
    @Singleton
    @UserProvider
    internal fun provideUserRetrofit(
        okHttpClient: OkHttpClient,
        gson: Gson
    ): Retrofit {
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(backendUrl("https://aru.fitness-app.example/"))
            .client(okHttpClient)
            .build()
    }

    @Provides
    @Singleton
    @MainProvider
    internal fun provideMainRetrofit(
        okHttpClient: OkHttpClient,
        gson: Gson
    ): Retrofit {
        // This host has no trailing slash; Retrofit accepts a bare host since its path is just /,
        // and backendUrl's optional /? still leaves the rewritten URL ending in one slash.
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(backendUrl("https://rest.fitness-app.example"))
            .client(okHttpClient)
            .build()
    }

    /**
     * Calls retrofit.create anew for each injection, giving callers distinct proxies that all use
     * the one singleton Retrofit.
     */
    @Provides
    fun provideBaseNetwork(retrofit: Retrofit): NetworkService =
        retrofit.create(NetworkService::class.java)

    @Provides
    fun provideChallengeNetwork(@ChallengeProvider retrofit: Retrofit): NetworkChallengeService =
        retrofit.create(NetworkChallengeService::class.java)

    @Provides
    fun provideUserNetwork(@UserProvider retrofit: Retrofit): NetworkUserService =
        retrofit.create(NetworkUserService::class.java)

    @Provides
    fun provideMainNetwork(@MainProvider retrofit: Retrofit): MainNetworkService =
        retrofit.create(MainNetworkService::class.java)

    /**
     * A separate client where DownloadProgressInterceptor takes NetworkInterceptor's place; it
     * keeps the five-minute timeouts but takes no ErrorLogRepository.
     */
    @ProgressDownloadProvider
    @Provides
    @Singleton
    internal fun provideProgressDownloadOkHttpClient(
        cache: Cache
    ): OkHttpClient {

        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        return OkHttpClient.Builder().apply {
            addInterceptor(DownloadProgressInterceptor())
            addInterceptor(loggingInterceptor)
            cache(cache)
            writeTimeout(5,TimeUnit.MINUTES)
            readTimeout(5,TimeUnit.MINUTES)
            connectTimeout(5,TimeUnit.MINUTES)
        }.build()
    }

    @ProgressDownloadProvider
    @Provides
    @Singleton
    internal fun provideProgressDownloadRetrofit(
        @ProgressDownloadProvider okHttpClient: OkHttpClient
    ): Retrofit {
        // No converter factory is added, so ProgressDownloadService can only use Retrofit's
        // built-in body types such as ResponseBody; it shares the base host but not the base
        // client.
        return Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(backendUrl("https://ntp.fitness-app.example/"))
            .client(okHttpClient)
            .build()
    }


    @Provides
    fun provideProgressDownloadNetwork(@ProgressDownloadProvider retrofit: Retrofit): ProgressDownloadService =
        retrofit.create(ProgressDownloadService::class.java)

    @DenchikNotificationsProvider
    @Provides
    @Singleton
    internal fun provideDenchikNotificationsOkHttpClient(
        cache: Cache
    ): OkHttpClient {

        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        return OkHttpClient.Builder().apply {
            addInterceptor(DenchikNotificationsNetworkInterceptor())
            addInterceptor(loggingInterceptor)
            cache(cache)
            // One-minute limits, shorter than the five minutes of the main and download clients.
            writeTimeout(1,TimeUnit.MINUTES)
            readTimeout(1,TimeUnit.MINUTES)
            connectTimeout(1,TimeUnit.MINUTES)
        }.build()
    }

    @DenchikNotificationsProvider
    @Provides
    @Singleton
    internal fun provideDenchikNotificationsRetrofit(
        @DenchikNotificationsProvider okHttpClient: OkHttpClient,
        gson: Gson
    ): Retrofit {
        // Uses the shared Gson, so snake_case naming and the BaseMapResponse adapter apply here
        // too.
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(backendUrl("https://push.fitness-app.example/"))
            .client(okHttpClient)
            .build()
    }


    @Provides
    fun provideDenchikNotificationsNetwork(@DenchikNotificationsProvider retrofit: Retrofit): DenchikNotificationsService =
        retrofit.create(DenchikNotificationsService::class.java)

    @AppleMusicProvider
    @Provides
    @Singleton
    internal fun provideAppleMusicOkHttpClient(
        cache: Cache
    ): OkHttpClient {

        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        // No timeouts are set, so this client and the Error and Google Fit clients keep OkHttp's
        // defaults.
        return OkHttpClient.Builder().apply {
            addInterceptor(AppleMusicNetworkInterceptor())
            addInterceptor(loggingInterceptor)
            cache(cache)
        }.build()
    }

    @AppleMusicProvider
    @Provides
    @Singleton
    internal fun provideAppleMusicRetrofit(
        @AppleMusicProvider okHttpClient: OkHttpClient
    ): Retrofit {
        // GsonConverterFactory.create() builds its own default Gson, so field names are used as
        // written and no BaseMapResponse adapter applies; the Error and Google Fit Retrofits do
        // the same.
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(backendUrl("https://api.music.apple.com"))
            .client(okHttpClient)
            .build()
    }


    @Provides
    fun provideAppleMusicNetwork(@AppleMusicProvider retrofit: Retrofit): AppleMusicNetworkService =
        retrofit.create(AppleMusicNetworkService::class.java)

    @ErrorProvider
    @Provides
    @Singleton
    internal fun provideErrorOkHttpClient(
        cache: Cache
    ): OkHttpClient {

        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        return OkHttpClient.Builder().apply {
            addInterceptor(ErrorNetworkInterceptor())
            addInterceptor(loggingInterceptor)
            cache(cache)
        }.build()
    }

    @ErrorProvider
    @Provides
    @Singleton
    internal fun provideErrorRetrofit(
        @ErrorProvider okHttpClient: OkHttpClient
    ): Retrofit {
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(backendUrl("https://errors.fitness-app.example/"))
            .client(okHttpClient)
            .build()
    }


    @Provides
    fun provideErrorNetwork(@ErrorProvider retrofit: Retrofit): ErrorNetworkService =
        retrofit.create(ErrorNetworkService::class.java)


    @GoogleFitProvider
    @Provides
    @Singleton
    internal fun provideGoogleFitOkHttpClient(
        cache: Cache
    ): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        // Built like the Error client, with its own ErrorNetworkInterceptor instance, yet kept as
        // a separate singleton under its own qualifier.
        return OkHttpClient.Builder().apply {
            addInterceptor(ErrorNetworkInterceptor())
            addInterceptor(loggingInterceptor)
            cache(cache)
        }.build()
    }

    @GoogleFitProvider
    @Provides
    @Singleton
    internal fun provideGoogleFitRetrofit(
        @GoogleFitProvider okHttpClient: OkHttpClient
    ): Retrofit {
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(backendUrl("https://www.googleapis.com/"))
            .client(okHttpClient)
            .build()
    }


    @Provides
    fun provideGoogleFitNetwork(@GoogleFitProvider retrofit: Retrofit): GoogleFitNetworkService =
        retrofit.create(GoogleFitNetworkService::class.java)
}
