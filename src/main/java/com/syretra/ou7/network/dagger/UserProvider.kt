/*
 * Qualifier selecting the Retrofit that NetworkUserService is created from, apart from the
 * unqualified base Retrofit.
 */
package com.syretra.ou7.network.dagger

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class UserProvider
