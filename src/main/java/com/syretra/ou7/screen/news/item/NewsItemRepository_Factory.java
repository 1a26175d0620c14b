/*
 * Supplies NewsItemRepository instances to Dagger, with get() resolving a NetworkService from the
 * provider and routing it through newInstance so both ways of building the repository match.
 */
package com.syretra.ou7.screen.news.item;

import com.syretra.ou7.network.service.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NewsItemRepository_Factory implements Factory<NewsItemRepository> {
  /**
   * Not null-checked; a null provider only surfaces as a NullPointerException once get() runs.
   */
  private final Provider<NetworkService> serviceProvider;

  public NewsItemRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public NewsItemRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static NewsItemRepository_Factory create(Provider<NetworkService> serviceProvider) {
    return new NewsItemRepository_Factory(serviceProvider);
  }

  public static NewsItemRepository newInstance(NetworkService service) {
    return new NewsItemRepository(service);
  }
}
