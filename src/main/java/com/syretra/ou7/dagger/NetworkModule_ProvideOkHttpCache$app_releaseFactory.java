/*
 * Supplies an OkHttp Cache derived from the Application. get() pulls the Application from
 * appProvider and passes it to the module's provideOkHttpCache$app_release, and the static helper
 * turns a null return into a NullPointerException with the fixed message.
 */
package com.syretra.ou7.dagger;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;

public final class NetworkModule_ProvideOkHttpCache$app_releaseFactory implements Factory<Cache> {
  private final NetworkModule module;

  private final Provider<Application> appProvider;

  public NetworkModule_ProvideOkHttpCache$app_releaseFactory(
      NetworkModule module, Provider<Application> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public Cache get() {
    return provideOkHttpCache$app_release(module, appProvider.get());
  }

  public static NetworkModule_ProvideOkHttpCache$app_releaseFactory create(
      NetworkModule module, Provider<Application> appProvider) {
    return new NetworkModule_ProvideOkHttpCache$app_releaseFactory(module, appProvider);
  }

  /**
   * Callers that already hold an Application can call this directly; the null check still applies,
   * so the module method must not return null.
   */
  public static Cache provideOkHttpCache$app_release(NetworkModule instance, Application app) {
    return Preconditions.checkNotNull(
        instance.provideOkHttpCache$app_release(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
