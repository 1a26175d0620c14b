/*
 * Adapts NetworkModule's provideAppleMusicRetrofit$app_release to Dagger's Factory interface,
 * turning an OkHttpClient provider into a Retrofit. get() asks okHttpClientProvider for a client
 * and hands it to the static method, which calls the module and fails with a NullPointerException
 * on a null result. The component wraps this factory in DoubleCheck and feeds it the memoized
 * Apple Music client provider, so both the client and the Retrofit are built once per component.
 */
package com.syretra.ou7.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * A {@link dagger.internal.Factory} for the provider method {@code
 * com.syretra.ou7.dagger.NetworkModule#provideAppleMusicRetrofit$app_release(OkHttpClient)}.
 */
public final class NetworkModule_ProvideAppleMusicRetrofit$app_releaseFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideAppleMusicRetrofit$app_releaseFactory(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideAppleMusicRetrofit$app_release(module, okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideAppleMusicRetrofit$app_releaseFactory create(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideAppleMusicRetrofit$app_releaseFactory(module, okHttpClientProvider);
  }

  public static Retrofit provideAppleMusicRetrofit$app_release(NetworkModule instance,
      OkHttpClient okHttpClient) {
    // The check reports a null from the module at this point, naming the @Provides contract,
    // rather than letting it surface later in a caller.
    return Preconditions.checkNotNull(instance.provideAppleMusicRetrofit$app_release(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
