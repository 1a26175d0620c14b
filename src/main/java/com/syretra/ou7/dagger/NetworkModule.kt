/*
 * Builds the app's network stack for dependency injection. It provides one shared Gson, a disk
 * cache and three OkHttpClient and Retrofit pairs: an unqualified main pair, a "ProgressDownload"
 * pair and an "AppleMusic" pair. Every client uses the same singleton Cache. Each Retrofit is
 * built on the client with the same qualifier and then backs one service interface, so @Named
 * keeps the three same-typed bindings apart.
 */
package com.syretra.ou7.dagger

import android.app.Application
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.syretra.ou7.models.deserializer.TrainingHistoryDeserialize
import com.syretra.ou7.network.AppleMusicNetworkInterceptor
import com.syretra.ou7.network.AppleMusicNetworkService
import com.syretra.ou7.network.BaseMapResponse
import com.syretra.ou7.network.DownloadProgressInterceptor
import com.syretra.ou7.network.NetworkInterceptor
import com.syretra.ou7.network.NetworkService
import com.syretra.ou7.network.ProgressDownloadService
import dagger.Module
import dagger.Provides
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton

@Module
class NetworkModule {

    @Provides
    @Singleton
    internal fun provideGson(): Gson {
        // Maps camelCase fields to snake_case JSON keys, so userName reads "user_name", and sends
        // every BaseMapResponse through the custom deserializer.
        return GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(BaseMapResponse::class.java, TrainingHistoryDeserialize())
                .create()
    }

    @Provides
    @Singleton
    internal fun provideOkHttpCache(app: Application): Cache {
        // 10 * 1024 * 1024 = 10,485,760 bytes, stored in the app's cache directory.
        val cacheSize = 10 * 1024 * 1024
        return Cache(app.cacheDir, cacheSize.toLong())
    }

    @Provides
    @Singleton
    internal fun provideOkHttpClient(cache: Cache): OkHttpClient {
        val logging = HttpLoggingInterceptor()
        // The interceptor stays in the chain but logs nothing at level NONE; raising the level
        // turns on logging for this client only.
        logging.level = HttpLoggingInterceptor.Level.NONE

        val client = OkHttpClient.Builder()
        // Application interceptors run in the order they are added, so the logger sees the request
        // after NetworkInterceptor has handled it.
        client.addInterceptor(NetworkInterceptor())
        client.addInterceptor(logging)
        client.cache(cache)
        // Each of the three timeouts is five minutes, far above OkHttp's ten-second default.
        client.writeTimeout(5, TimeUnit.MINUTES)
        client.readTimeout(5, TimeUnit.MINUTES)
        client.connectTimeout(5, TimeUnit.MINUTES)

        return client.build()
    }

    @Provides
    @Singleton
    internal fun provideRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit {
        // The RxJava2 adapter lets service methods return RxJava types, and the converter uses the
        // Gson configured above.
        return Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://rest.app.example/")
                .client(okHttpClient)
                .build()
    }

    /*provide interface for retrofit*/
    @Provides
    fun provideNetwork(retrofit: Retrofit): NetworkService {
        // Not scoped, so each injection gets a new service proxy, which still shares the singleton
        // Retrofit and client.
        return retrofit.create(NetworkService::class.java)
    }


    /**
     * Same setup as the main client except that DownloadProgressInterceptor takes
     * NetworkInterceptor's place.
     */
    @Provides
    @Named("ProgressDownload")
    @Singleton
    internal fun provideProgressDownloadOkHttpClient(cache: Cache): OkHttpClient {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.NONE

        val client = OkHttpClient.Builder()
        client.addInterceptor(DownloadProgressInterceptor())
        client.addInterceptor(logging)
        client.cache(cache)
        client.writeTimeout(5, TimeUnit.MINUTES)
        client.readTimeout(5, TimeUnit.MINUTES)
        client.connectTimeout(5, TimeUnit.MINUTES)

        return client.build()
    }

    @Provides
    @Named("ProgressDownload")
    @Singleton
    internal fun provideProgressDownloadRetrofit(@Named("ProgressDownload") okHttpClient: OkHttpClient): Retrofit {
        // No converter factory is added, so this service's bodies are limited to Retrofit's
        // built-in types such as ResponseBody.
        return Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl("https://rest.app.example/")
            .client(okHttpClient)
            .build()
    }

    @Provides
    fun provideProgressDownloadNetwork(@Named("ProgressDownload") retrofit: Retrofit): ProgressDownloadService {
        return retrofit.create(ProgressDownloadService::class.java)
    }


    @Provides
    @Named("AppleMusic")
    @Singleton
    internal fun provideAppleMusicOkHttpClient(cache: Cache): OkHttpClient {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.NONE

        // No timeouts are set here, so OkHttp's defaults apply instead of the five-minute values.
        val client = OkHttpClient.Builder()
        client.addInterceptor(AppleMusicNetworkInterceptor())
        client.addInterceptor(logging)
        client.cache(cache)
        return client.build()
    }

    @Provides
    @Named("AppleMusic")
    @Singleton
    internal fun provideAppleMusicRetrofit(@Named("AppleMusic") okHttpClient: OkHttpClient): Retrofit {
        // GsonConverterFactory.create() makes its own default Gson, without the snake_case policy
        // or the BaseMapResponse deserializer.
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl("https://api.music.apple.com")
            .client(okHttpClient)
            .build()
    }

    @Provides
    fun provideAppleMusicNetwork(@Named("AppleMusic") retrofit: Retrofit): AppleMusicNetworkService {
        return retrofit.create(AppleMusicNetworkService::class.java)
    }
}
