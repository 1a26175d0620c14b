/*
 * Supplies the single Application object passed to the constructor to the Dagger graph, bound both
 * as Application and as Context.
 */
package com.syretra.ou7.dagger

import android.app.Application
import android.content.Context
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/*
* Module which provides the application and its context.
* */
@Module
class AppModule(var app: Application) {

    @Provides
    @Singleton
    internal fun provideApp(): Application {
        return app
    }

    @Provides
    @Singleton
    internal fun provideContext(): Context {
        return app
    }
}
