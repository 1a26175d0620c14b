/*
 * Supplies TrainingItemDownloaderRepository objects to Dagger. Unlike
 * TrainingItemRepository_Factory beside it, it depends on a ProgressDownloadService rather than a
 * NetworkService, drawn from the provider on each get().
 */
package com.syretra.ou7.screen.training.item;

import com.syretra.ou7.network.service.ProgressDownloadService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrainingItemDownloaderRepository_Factory implements Factory<TrainingItemDownloaderRepository> {
  private final Provider<ProgressDownloadService> serviceProvider;

  public TrainingItemDownloaderRepository_Factory(
      Provider<ProgressDownloadService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public TrainingItemDownloaderRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static TrainingItemDownloaderRepository_Factory create(
      Provider<ProgressDownloadService> serviceProvider) {
    return new TrainingItemDownloaderRepository_Factory(serviceProvider);
  }

  public static TrainingItemDownloaderRepository newInstance(ProgressDownloadService service) {
    // Builds a fresh repository each time; the caller supplies the service directly, bypassing the
    // provider.
    return new TrainingItemDownloaderRepository(service);
  }
}
