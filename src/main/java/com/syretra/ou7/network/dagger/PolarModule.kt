/*
 * Supplies PolarManager to Dagger; the provider is unscoped, so each injection constructs a fresh
 * PolarManager.
 */
package com.syretra.ou7.network.dagger

import com.syretra.ou7.activity_readers.polar.PolarManager
import dagger.Module
import dagger.Provides

@Module
class PolarModule {

    @Provides
    internal fun providePolarManager(): PolarManager {
        return PolarManager()
    }
}
