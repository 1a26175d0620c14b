/*
 * Dagger qualifier kept at runtime, naming one binding among same-typed alternatives.
 */
package com.syretra.ou7.network.dagger

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class MainProvider
