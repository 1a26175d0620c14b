/*
 * Supplies an okhttp3 Cache that the NetworkModule builds from the Android Application. The
 * Application comes from appProvider when get() runs. The module method is called again on each
 * get(), so this factory does not itself guarantee a single Cache.
 */
package com.syretra.ou7.network.dagger;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;

public final class NetworkModule_ProvideOkHttpCache$ou7_v3_5_releaseFactory implements Factory<Cache> {
  private final NetworkModule module;

  /**
   * The Application is resolved lazily through this provider and handed unchanged to the module.
   */
  private final Provider<Application> appProvider;

  public NetworkModule_ProvideOkHttpCache$ou7_v3_5_releaseFactory(NetworkModule module,
      Provider<Application> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public Cache get() {
    return provideOkHttpCache$ou7_v3_5_release(module, appProvider.get());
  }

  public static NetworkModule_ProvideOkHttpCache$ou7_v3_5_releaseFactory create(
      NetworkModule module, Provider<Application> appProvider) {
    return new NetworkModule_ProvideOkHttpCache$ou7_v3_5_releaseFactory(module, appProvider);
  }

  public static Cache provideOkHttpCache$ou7_v3_5_release(NetworkModule instance,
      Application app) {
    // A null Cache from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNull(instance.provideOkHttpCache$ou7_v3_5_release(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
