package com.syretra.ou7.fire_base;

import com.syretra.ou7.network.NetworkService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects fields after construction. The service has no constructor parameter.
 */
public final class MyFirebaseMessagingService_MembersInjector
    implements MembersInjector<MyFirebaseMessagingService> {
  private final Provider<NetworkService> serviceProvider;

  public MyFirebaseMessagingService_MembersInjector(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  public static MembersInjector<MyFirebaseMessagingService> create(
      Provider<NetworkService> serviceProvider) {
    return new MyFirebaseMessagingService_MembersInjector(serviceProvider);
  }

  @Override
  public void injectMembers(MyFirebaseMessagingService instance) {
    // A NetworkService is resolved on each injection, so calling this twice replaces the field.
    injectService(instance, serviceProvider.get());
  }

  /**
   * Assigns the field directly, so service must stay non-private and visible within
   * com.syretra.ou7.fire_base.
   */
  public static void injectService(MyFirebaseMessagingService instance, NetworkService service) {
    instance.service = service;
  }
}
