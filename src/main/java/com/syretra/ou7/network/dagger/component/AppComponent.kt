/*
 * Root Dagger graph in singleton scope, built from AppModule and NetworkModule; its two factory
 * methods open the network and Polar subcomponents, which share its bindings.
 */
package com.syretra.ou7.network.dagger.component

import com.syretra.ou7.network.dagger.AppModule
import com.syretra.ou7.network.dagger.NetworkModule
import dagger.Component
import javax.inject.Singleton

/**
 * Root component; DaggerAppComponent (checked-in generated code) implements it.
 */
@Singleton
@Component(modules = [AppModule::class, NetworkModule::class])
interface AppComponent {
    fun networkComponent(): NetworkComponent
    fun polarComponent(): PolarComponent
}
