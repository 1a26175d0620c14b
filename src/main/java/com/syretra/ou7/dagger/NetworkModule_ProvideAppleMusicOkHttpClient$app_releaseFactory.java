/*
 * Adapts NetworkModule's provideAppleMusicOkHttpClient$app_release, which takes a Cache, to
 * Dagger's Factory interface. Each get() fetches a cache from cacheProvider and passes it to the
 * static method, which rejects a null client with a NullPointerException. In the component here,
 * this factory is wrapped in DoubleCheck, so the module method runs once and its client is reused.
 */
package com.syretra.ou7.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * A {@link dagger.internal.Factory} for the provider method {@code
 * com.syretra.ou7.dagger.NetworkModule#provideAppleMusicOkHttpClient$app_release(Cache)}.
 */
public final class NetworkModule_ProvideAppleMusicOkHttpClient$app_releaseFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  /**
   * In the component, this is the same memoized cache provider that the main and progress-download
   * client factories receive.
   */
  private final Provider<Cache> cacheProvider;

  public NetworkModule_ProvideAppleMusicOkHttpClient$app_releaseFactory(NetworkModule module,
      Provider<Cache> cacheProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideAppleMusicOkHttpClient$app_release(module, cacheProvider.get());
  }

  public static NetworkModule_ProvideAppleMusicOkHttpClient$app_releaseFactory create(
      NetworkModule module, Provider<Cache> cacheProvider) {
    return new NetworkModule_ProvideAppleMusicOkHttpClient$app_releaseFactory(module, cacheProvider);
  }

  public static OkHttpClient provideAppleMusicOkHttpClient$app_release(NetworkModule instance,
      Cache cache) {
    return Preconditions.checkNotNull(instance.provideAppleMusicOkHttpClient$app_release(cache), "Cannot return null from a non-@Nullable @Provides method");
  }
}
