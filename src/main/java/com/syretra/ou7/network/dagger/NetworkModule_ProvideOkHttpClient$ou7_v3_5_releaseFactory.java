/*
 * Supplies an OkHttpClient that the module builds from a Cache and an ErrorLogRepository. get()
 * resolves the cache, then the repository, and hands both to the module, so both bindings must
 * exist in the graph for this client to be created. Of the OkHttpClient factories shown, this one
 * alone also takes an ErrorLogRepository.
 */
package com.syretra.ou7.network.dagger;

import com.syretra.ou7.logger.logs.ErrorLogRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpClient$ou7_v3_5_releaseFactory
    implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Cache> cacheProvider;

  /**
   * The repository is passed straight to the module, and what the client does with it is decided
   * there.
   */
  private final Provider<ErrorLogRepository> errorLogRepositoryProvider;

  public NetworkModule_ProvideOkHttpClient$ou7_v3_5_releaseFactory(NetworkModule module,
      Provider<Cache> cacheProvider,
      Provider<ErrorLogRepository> errorLogRepositoryProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
    this.errorLogRepositoryProvider = errorLogRepositoryProvider;
  }

  @Override
  public OkHttpClient get() {
    // Arguments are evaluated left to right, so the cache is fetched before the repository. An
    // exception from the cache provider skips the repository lookup.
    return provideOkHttpClient$ou7_v3_5_release(module, cacheProvider.get(), errorLogRepositoryProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClient$ou7_v3_5_releaseFactory create(
      NetworkModule module, Provider<Cache> cacheProvider,
      Provider<ErrorLogRepository> errorLogRepositoryProvider) {
    return new NetworkModule_ProvideOkHttpClient$ou7_v3_5_releaseFactory(module, cacheProvider, errorLogRepositoryProvider);
  }

  public static OkHttpClient provideOkHttpClient$ou7_v3_5_release(NetworkModule instance,
      Cache cache, ErrorLogRepository errorLogRepository) {
    // A null client from the module causes a NullPointerException with the message.
    return Preconditions.checkNotNull(instance.provideOkHttpClient$ou7_v3_5_release(cache, errorLogRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
