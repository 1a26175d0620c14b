/*
 * Dagger factory for MarathonCalendarRepository: create wraps a NetworkChallengeService provider,
 * and get draws the service from it and delegates to newInstance. Only newInstance invokes the
 * constructor, so it can also be called directly with a service already in hand.
 */
package com.syretra.ou7.screen.challenge.marathon.calendar;

import com.syretra.ou7.network.service.NetworkChallengeService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MarathonCalendarRepository_Factory implements Factory<MarathonCalendarRepository> {
  /**
   * Held for the factory's whole lifetime and read only in get.
   */
  private final Provider<NetworkChallengeService> serviceProvider;

  public MarathonCalendarRepository_Factory(Provider<NetworkChallengeService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public MarathonCalendarRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static MarathonCalendarRepository_Factory create(
      Provider<NetworkChallengeService> serviceProvider) {
    return new MarathonCalendarRepository_Factory(serviceProvider);
  }

  public static MarathonCalendarRepository newInstance(NetworkChallengeService service) {
    return new MarathonCalendarRepository(service);
  }
}
