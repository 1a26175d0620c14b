/*
 * Qualifier keeping the client, Retrofit and service built around DownloadProgressInterceptor
 * apart from unqualified bindings.
 */
package com.syretra.ou7.network.dagger

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ProgressDownloadProvider
