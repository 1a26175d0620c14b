/*
 * Produces the OkHttpClient registered under the DenchikNotifications name by obtaining a Cache
 * from its provider and passing it to the matching NetworkModule method. The factory keeps only
 * the module and the cache provider, repeats both steps on every get(), and turns a null client
 * into an exception.
 */
package com.syretra.ou7.network.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideDenchikNotificationsOkHttpClient$ou7_v3_5_releaseFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Cache> cacheProvider;

  public NetworkModule_ProvideDenchikNotificationsOkHttpClient$ou7_v3_5_releaseFactory(
      NetworkModule module, Provider<Cache> cacheProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {
    // The Cache is obtained first, so a failing cache provider throws before the module method is
    // entered.
    return provideDenchikNotificationsOkHttpClient$ou7_v3_5_release(module, cacheProvider.get());
  }

  public static NetworkModule_ProvideDenchikNotificationsOkHttpClient$ou7_v3_5_releaseFactory create(
      NetworkModule module, Provider<Cache> cacheProvider) {
    return new NetworkModule_ProvideDenchikNotificationsOkHttpClient$ou7_v3_5_releaseFactory(module, cacheProvider);
  }

  public static OkHttpClient provideDenchikNotificationsOkHttpClient$ou7_v3_5_release(
      NetworkModule instance, Cache cache) {
    // A null client from the module makes checkNotNull throw a NullPointerException with this
    // message, keeping null out of anything that depends on this client.
    return Preconditions.checkNotNull(instance.provideDenchikNotificationsOkHttpClient$ou7_v3_5_release(cache), "Cannot return null from a non-@Nullable @Provides method");
  }
}
