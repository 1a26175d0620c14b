/*
 * Supplies DownloadProgressInterceptor objects to Dagger. The interceptor needs no dependencies,
 * so all callers share one factory, while each get() call still builds a new interceptor.
 */
package com.syretra.ou7.network.interceptor;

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

  /**
   * The holder class creates the shared factory only when create() first reads it, and class
   * initialization guarantees that this happens exactly once.
   */
  private static final class InstanceHolder {
    private static final DownloadProgressInterceptor_Factory INSTANCE = new DownloadProgressInterceptor_Factory();
  }
}
