/*
 * Supplies UserAchievementListRepository instances to Dagger from two providers, a
 * ProgressDownloadService and a NetworkUserService. get() resolves both and passes them to
 * newInstance, which forwards them to the repository constructor in the same order.
 */
package com.syretra.ou7.screen.profile.achievement.list;

import com.syretra.ou7.network.service.NetworkUserService;
import com.syretra.ou7.network.service.ProgressDownloadService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserAchievementListRepository_Factory implements Factory<UserAchievementListRepository> {
  private final Provider<ProgressDownloadService> serviceDownloadProvider;

  private final Provider<NetworkUserService> serviceProvider;

  public UserAchievementListRepository_Factory(
      Provider<ProgressDownloadService> serviceDownloadProvider,
      Provider<NetworkUserService> serviceProvider) {
    this.serviceDownloadProvider = serviceDownloadProvider;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public UserAchievementListRepository get() {
    // Java evaluates arguments left to right, so the download service is resolved before the user
    // service on every call.
    return newInstance(serviceDownloadProvider.get(), serviceProvider.get());
  }

  public static UserAchievementListRepository_Factory create(
      Provider<ProgressDownloadService> serviceDownloadProvider,
      Provider<NetworkUserService> serviceProvider) {
    return new UserAchievementListRepository_Factory(serviceDownloadProvider, serviceProvider);
  }

  /**
   * Parameter order is download service first, user service second, matching the constructor call
   * below.
   */
  public static UserAchievementListRepository newInstance(ProgressDownloadService serviceDownload,
      NetworkUserService service) {
    return new UserAchievementListRepository(serviceDownload, service);
  }
}
