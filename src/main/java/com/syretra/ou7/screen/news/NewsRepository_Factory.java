/*
 * Supplies NewsRepository instances to Dagger: get() fetches a NetworkService from the stored
 * provider and hands it to newInstance, which calls the repository constructor.
 */
package com.syretra.ou7.screen.news;

import com.syretra.ou7.network.service.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NewsRepository_Factory implements Factory<NewsRepository> {
  private final Provider<NetworkService> serviceProvider;

  public NewsRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public NewsRepository get() {
    // Asks the provider anew on each call and returns a new repository; nothing is cached here.
    return newInstance(serviceProvider.get());
  }

  public static NewsRepository_Factory create(Provider<NetworkService> serviceProvider) {
    return new NewsRepository_Factory(serviceProvider);
  }

  public static NewsRepository newInstance(NetworkService service) {
    return new NewsRepository(service);
  }
}
