/*
 * Factory for DownloadProgressInterceptor. create() always returns one shared factory, built
 * lazily when the holder class is first accessed, while get() and newInstance() make a fresh
 * interceptor on each call.
 */
package com.syretra.ou7.network;

import dagger.internal.Factory;

public final class DownloadProgressInterceptor_Factory implements Factory<DownloadProgressInterceptor> {
  @Override
  public DownloadProgressInterceptor get() {
    return newInstance();
  }

  public static DownloadProgressInterceptor_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DownloadProgressInterceptor newInstance() {
    return new DownloadProgressInterceptor();
  }

  private static final class InstanceHolder {
    private static final DownloadProgressInterceptor_Factory INSTANCE = new DownloadProgressInterceptor_Factory();
  }
}
