/*
 * Dagger module binding the constructor's Application as a singleton Application and Context, so
 * both injections yield the same object.
 */
package com.syretra.ou7.network.dagger

import android.app.Application
import android.content.Context
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(var app: Application) {

    @Singleton
    @Provides
    internal fun provideApp(): Application {
        return app
    }

    @Singleton
    @Provides
    internal fun provideContext(): Context {
        return app
    }
}
