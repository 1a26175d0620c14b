/*
 * Assembles the app's object graph from an application module and a network module. initialize
 * builds, at construction time, a chain of providers for the HTTP cache, several OkHttp clients,
 * one Gson and several Retrofit instances, each cached once resolved. The network subcomponent
 * turns those Retrofits into service interfaces and wraps the services in freshly constructed
 * repositories on every call. The other subcomponent hands out a manager object and injects it
 * into a dialog and a view model. Instances come only from Builder, and no client or Retrofit is
 * created until something first asks for it.
 */
package com.syretra.ou7.network.dagger.component;

import android.app.Application;

import com.google.gson.Gson;
import com.syretra.ou7.activity_readers.polar.PolarManager;
import com.syretra.ou7.logger.logs.AppRunLogRepository;
import com.syretra.ou7.logger.logs.ErrorLogRepository;
import com.syretra.ou7.logger.logs.ErrorLogRepository_Factory;
import com.syretra.ou7.network.dagger.AppModule;
import com.syretra.ou7.network.dagger.AppModule_ProvideApp$ou7_v3_5_releaseFactory;
import com.syretra.ou7.network.dagger.NetworkModule;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideAppleMusicNetworkFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideAppleMusicOkHttpClient$ou7_v3_5_releaseFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideAppleMusicRetrofit$ou7_v3_5_releaseFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideBaseNetworkFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideBaseRetrofit$ou7_v3_5_releaseFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideChallengeNetworkFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideChallengeRetrofit$ou7_v3_5_releaseFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideDenchikNotificationsNetworkFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideDenchikNotificationsOkHttpClient$ou7_v3_5_releaseFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideDenchikNotificationsRetrofit$ou7_v3_5_releaseFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideErrorNetworkFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideErrorOkHttpClient$ou7_v3_5_releaseFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideErrorRetrofit$ou7_v3_5_releaseFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideGoogleFitNetworkFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideGoogleFitOkHttpClient$ou7_v3_5_releaseFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideGoogleFitRetrofit$ou7_v3_5_releaseFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideGson$ou7_v3_5_releaseFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideMainNetworkFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideMainRetrofit$ou7_v3_5_releaseFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideOkHttpCache$ou7_v3_5_releaseFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideOkHttpClient$ou7_v3_5_releaseFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideProgressDownloadNetworkFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideProgressDownloadOkHttpClient$ou7_v3_5_releaseFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideProgressDownloadRetrofit$ou7_v3_5_releaseFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideUserNetworkFactory;
import com.syretra.ou7.network.dagger.NetworkModule_ProvideUserRetrofit$ou7_v3_5_releaseFactory;
import com.syretra.ou7.network.dagger.PolarModule;
import com.syretra.ou7.network.dagger.PolarModule_ProvidePolarManager$ou7_v3_5_releaseFactory;
import com.syretra.ou7.network.service.AppleMusicNetworkService;
import com.syretra.ou7.network.service.DenchikNotificationsService;
import com.syretra.ou7.network.service.ErrorNetworkService;
import com.syretra.ou7.network.service.GoogleFitNetworkService;
import com.syretra.ou7.network.service.MainNetworkService;
import com.syretra.ou7.network.service.NetworkChallengeService;
import com.syretra.ou7.network.service.NetworkService;
import com.syretra.ou7.network.service.NetworkUserService;
import com.syretra.ou7.network.service.ProgressDownloadService;
import com.syretra.ou7.player.screen.albums.AlbumListRepository;
import com.syretra.ou7.player.screen.albums.album.AlbumRepository;
import com.syretra.ou7.player.screen.main.MusicMainRepository;
import com.syretra.ou7.player.screen.radios.RadioListRepository;
import com.syretra.ou7.screen.activity.ActivityRepository;
import com.syretra.ou7.screen.activity.ActivityUpdateRepository;
import com.syretra.ou7.screen.banner.BannerRepository;
import com.syretra.ou7.screen.base.PushRepository;
import com.syretra.ou7.screen.challenge.challenge.add_contact.AddContactRepository;
import com.syretra.ou7.screen.challenge.challenge.add_new.AddChallengeRepository;
import com.syretra.ou7.screen.challenge.challenge.item.ChallengeItemRepository;
import com.syretra.ou7.screen.challenge.challenge.item.complain.ChallengeComplainRepository;
import com.syretra.ou7.screen.challenge.main.MainChallengeRepository;
import com.syretra.ou7.screen.challenge.marathon.banner.MarathonDialogRepository;
import com.syretra.ou7.screen.challenge.marathon.calendar.MarathonCalendarRepository;
import com.syretra.ou7.screen.challenge.marathon.item.MarathonItemRepository;
import com.syretra.ou7.screen.challenge.marathon.item.started.share.MarathonItemShareRepository;
import com.syretra.ou7.screen.challenge.marathon.item.started.users.MarathonUsersListRepository;
import com.syretra.ou7.screen.challenge.marathon.prize.MarathonPrizeRepository;
import com.syretra.ou7.screen.challenge.marathon.sponsor.MarathonSponsorRepository;
import com.syretra.ou7.screen.launch.auth.email.AuthEmailRepository;
import com.syretra.ou7.screen.launch.auth.main.AuthGoogleRepository;
import com.syretra.ou7.screen.launch.auth.phone.AuthRepository;
import com.syretra.ou7.screen.launch.auth.register.RegisterRepository;
import com.syretra.ou7.screen.main.MainRepository;
import com.syretra.ou7.screen.news.NewsRepository;
import com.syretra.ou7.screen.news.item.NewsItemRepository;
import com.syretra.ou7.screen.nutrition.create.NutritionCreateRepository;
import com.syretra.ou7.screen.nutrition.main.NutritionMainRepository;
import com.syretra.ou7.screen.nutrition.meal.NutritionDayMealRepository;
import com.syretra.ou7.screen.profile.achievement.item.UserAchievementRepository;
import com.syretra.ou7.screen.profile.achievement.list.UserAchievementListRepository;
import com.syretra.ou7.screen.profile.edit_auth.edit_phone.EditPhoneRepository;
import com.syretra.ou7.screen.profile.edit_auth.email.EditEmailRepository;
import com.syretra.ou7.screen.profile.history.challenge.challenge.ChallengeHistoryRepository;
import com.syretra.ou7.screen.profile.history.challenge.challenge.item.ChallengeItemHistoryRepository;
import com.syretra.ou7.screen.profile.history.training.TrainingHistoryRepository;
import com.syretra.ou7.screen.profile.main.ProfileRepository;
import com.syretra.ou7.screen.profile.other.OtherUserProfileRepository;
import com.syretra.ou7.screen.statistic.StatisticRepository;
import com.syretra.ou7.screen.training.category.TrainingCategoryRepository;
import com.syretra.ou7.screen.training.custom.chooser.AddDeviseRepository;
import com.syretra.ou7.screen.training.custom.chooser.polar.PolarChooserDialog;
import com.syretra.ou7.screen.training.custom.chooser.polar.PolarChooserDialog_MembersInjector;
import com.syretra.ou7.screen.training.custom.history.CustomTrainingHistoryRepository;
import com.syretra.ou7.screen.training.custom.training.CustomTrainingActivity;
import com.syretra.ou7.screen.training.custom.training.CustomTrainingRepository;
import com.syretra.ou7.screen.training.custom.training.CustomTrainingViewModel;
import com.syretra.ou7.screen.training.custom.training.CustomTrainingViewModel_MembersInjector;
import com.syretra.ou7.screen.training.filter.TrainingFilterRepository;
import com.syretra.ou7.screen.training.for_you.TrainingForYouRepository;
import com.syretra.ou7.screen.training.item.TrainingItemDownloaderRepository;
import com.syretra.ou7.screen.training.item.TrainingItemRepository;
import com.syretra.ou7.screen.training.item.playback.TrainingPlaybackRepository;
import com.syretra.ou7.screen.training.item.preview.TrainingItemPreviewDownloaderRepository;
import com.syretra.ou7.screen.training.main.MainTrainingRepositoryV2;
import com.syretra.ou7.screen.training.main.weather.WeatherRepository;
import com.syretra.ou7.screen.training.program.ProgramRepository;
import com.syretra.ou7.screen.training.program.chooser.ProgramChooserRepository;
import com.syretra.ou7.screen.training.program.chooser.category.ProgramChooserCategoryRepository;
import com.syretra.ou7.screen.training.program.history.ProgramHistoryRepository;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Holds one field per provider, so each cached object is shared by every subcomponent and
 * repository created from this instance; two components built separately share none of them.
 */
@SuppressWarnings("all")
public final class DaggerAppComponent implements AppComponent {
  /**
   * Wrapped with DoubleCheck in initialize, so the Application is fetched from the module once and
   * reused; the cache factory reads it through this provider.
   */
  private Provider<Application> provideApp$ou7_v3_5_releaseProvider;

  /**
   * Every OkHttp client factory in initialize receives this one provider, so all six clients write
   * to the same Cache instance.
   */
  private Provider<Cache> provideOkHttpCache$ou7_v3_5_releaseProvider;

  private Provider<Retrofit> provideErrorRetrofit$ou7_v3_5_releaseProvider;

  /**
   * Not wrapped in DoubleCheck: every get calls the module's provide method again over the cached
   * error Retrofit. Its only consumer here is errorLogRepositoryProvider.
   */
  private Provider<ErrorNetworkService> provideErrorNetworkProvider;

  /**
   * The client shared by the base, challenge, user and main Retrofits; unlike the per-service
   * clients it also takes the error log repository provider.
   */
  private Provider<OkHttpClient> provideOkHttpClient$ou7_v3_5_releaseProvider;

  /**
   * One Gson for the Retrofits whose factories take a converter argument here: base, challenge,
   * user, notifications and main. The other Retrofits receive only a client.
   */
  private Provider<Gson> provideGson$ou7_v3_5_releaseProvider;

  private Provider<Retrofit> provideBaseRetrofit$ou7_v3_5_releaseProvider;

  private Provider<Retrofit> provideChallengeRetrofit$ou7_v3_5_releaseProvider;

  /**
   * Like the other per-service clients, built from the shared cache alone, without the error log
   * repository that the shared client takes.
   */
  private Provider<OkHttpClient> provideGoogleFitOkHttpClient$ou7_v3_5_releaseProvider;

  private Provider<Retrofit> provideGoogleFitRetrofit$ou7_v3_5_releaseProvider;

  private Provider<Retrofit> provideUserRetrofit$ou7_v3_5_releaseProvider;

  private Provider<OkHttpClient> provideAppleMusicOkHttpClient$ou7_v3_5_releaseProvider;

  private Provider<Retrofit> provideAppleMusicRetrofit$ou7_v3_5_releaseProvider;

  private Provider<OkHttpClient> provideProgressDownloadOkHttpClient$ou7_v3_5_releaseProvider;

  private Provider<Retrofit> provideProgressDownloadRetrofit$ou7_v3_5_releaseProvider;

  private Provider<OkHttpClient> provideDenchikNotificationsOkHttpClient$ou7_v3_5_releaseProvider;

  private Provider<Retrofit> provideDenchikNotificationsRetrofit$ou7_v3_5_releaseProvider;

  private Provider<OkHttpClient> provideErrorOkHttpClient$ou7_v3_5_releaseProvider;

  private Provider<Retrofit> provideMainRetrofit$ou7_v3_5_releaseProvider;

  /**
   * Uncached factory; each get yields a new ErrorLogRepository over a new error service. Only the
   * shared client's factory is handed this provider.
   */
  private Provider<ErrorLogRepository> errorLogRepositoryProvider;

  /**
   * Kept because the get*Service helpers call the module's static provide methods on each request;
   * the AppModule is used only inside initialize and is not stored.
   */
  private final NetworkModule networkModule;

  /**
   * Reached only through Builder.build, which guarantees both modules are non-null. initialize
   * must finish here before any getter or subcomponent reads a provider field.
   */
  private DaggerAppComponent(AppModule appModuleParam, NetworkModule networkModuleParam) {
    this.networkModule = networkModuleParam;
    initialize(appModuleParam, networkModuleParam);
  }

  /**
   * Each call returns a new builder with both modules unset.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Resolves the cached base Retrofit and passes it with networkModule to the module's provide
   * method. Nothing caches the result on this side, so each call asks the module again; the other
   * get*Service helpers follow the same pattern with their own Retrofit.
   */
  private NetworkService getNetworkService() {
    return NetworkModule_ProvideBaseNetworkFactory.provideBaseNetwork(networkModule, provideBaseRetrofit$ou7_v3_5_releaseProvider.get());
  }

  private NetworkChallengeService getNetworkChallengeService() {
    return NetworkModule_ProvideChallengeNetworkFactory.provideChallengeNetwork(networkModule, provideChallengeRetrofit$ou7_v3_5_releaseProvider.get());
  }

  private GoogleFitNetworkService getGoogleFitNetworkService() {
    return NetworkModule_ProvideGoogleFitNetworkFactory.provideGoogleFitNetwork(networkModule, provideGoogleFitRetrofit$ou7_v3_5_releaseProvider.get());
  }

  private NetworkUserService getNetworkUserService() {
    return NetworkModule_ProvideUserNetworkFactory.provideUserNetwork(networkModule, provideUserRetrofit$ou7_v3_5_releaseProvider.get());
  }

  private AppleMusicNetworkService getAppleMusicNetworkService() {
    return NetworkModule_ProvideAppleMusicNetworkFactory.provideAppleMusicNetwork(networkModule, provideAppleMusicRetrofit$ou7_v3_5_releaseProvider.get());
  }

  private ProgressDownloadService getProgressDownloadService() {
    return NetworkModule_ProvideProgressDownloadNetworkFactory.provideProgressDownloadNetwork(networkModule, provideProgressDownloadRetrofit$ou7_v3_5_releaseProvider.get());
  }

  /**
   * Its Retrofit runs on its own client but, unlike the other own-client Retrofits, also takes the
   * shared Gson.
   */
  private DenchikNotificationsService getDenchikNotificationsService() {
    return NetworkModule_ProvideDenchikNotificationsNetworkFactory.provideDenchikNotificationsNetwork(networkModule, provideDenchikNotificationsRetrofit$ou7_v3_5_releaseProvider.get());
  }

  private MainNetworkService getMainNetworkService() {
    return NetworkModule_ProvideMainNetworkFactory.provideMainNetwork(networkModule, provideMainRetrofit$ou7_v3_5_releaseProvider.get());
  }

  /**
   * Reads the cached error Retrofit directly instead of going through provideErrorNetworkProvider;
   * both paths end in the same module method.
   */
  private ErrorNetworkService getErrorNetworkService() {
    return NetworkModule_ProvideErrorNetworkFactory.provideErrorNetwork(networkModule, provideErrorRetrofit$ou7_v3_5_releaseProvider.get());
  }

  /**
   * Backs errorLogRepository() and builds a new repository with a new service on each call, the
   * same work errorLogRepositoryProvider does for the shared client's factory.
   */
  private ErrorLogRepository getErrorLogRepository() {
    return new ErrorLogRepository(getErrorNetworkService());
  }

  /**
   * Order matters: each factory keeps the provider reference it is given at create time, so a
   * field must be assigned before any later line passes it, or a null provider is handed in. The
   * chain runs Application, cache, error client, error Retrofit, error service, error log
   * repository, shared client, Gson, then the remaining clients and Retrofits.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam, final NetworkModule networkModuleParam) {
    // DoubleCheck makes the wrapped factory run at most once, even across threads, and returns the
    // same object on every later get.
    this.provideApp$ou7_v3_5_releaseProvider = DoubleCheck.provider(AppModule_ProvideApp$ou7_v3_5_releaseFactory.create(appModuleParam));
    this.provideOkHttpCache$ou7_v3_5_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideOkHttpCache$ou7_v3_5_releaseFactory.create(networkModuleParam, provideApp$ou7_v3_5_releaseProvider));
    // The error stack is built first on a client that takes only the cache, so the shared client
    // can depend on the error log repository without forming a cycle.
    this.provideErrorOkHttpClient$ou7_v3_5_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideErrorOkHttpClient$ou7_v3_5_releaseFactory.create(networkModuleParam, provideOkHttpCache$ou7_v3_5_releaseProvider));
    this.provideErrorRetrofit$ou7_v3_5_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideErrorRetrofit$ou7_v3_5_releaseFactory.create(networkModuleParam, provideErrorOkHttpClient$ou7_v3_5_releaseProvider));
    // Not cached, so every get calls the module again with the cached error Retrofit.
    this.provideErrorNetworkProvider = NetworkModule_ProvideErrorNetworkFactory.create(networkModuleParam, provideErrorRetrofit$ou7_v3_5_releaseProvider);
    this.errorLogRepositoryProvider = ErrorLogRepository_Factory.create(provideErrorNetworkProvider);
    // Needs the cache and the log repository provider, both assigned on the lines above.
    this.provideOkHttpClient$ou7_v3_5_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideOkHttpClient$ou7_v3_5_releaseFactory.create(networkModuleParam, provideOkHttpCache$ou7_v3_5_releaseProvider, errorLogRepositoryProvider));
    this.provideGson$ou7_v3_5_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideGson$ou7_v3_5_releaseFactory.create(networkModuleParam));
    // Example: the first networkService() call resolves this Retrofit, whose factory pulls the
    // shared client and Gson; the client in turn pulls the cache, which pulls the Application. A
    // second call finds all of them cached and only repeats the module's provide method.
    this.provideBaseRetrofit$ou7_v3_5_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideBaseRetrofit$ou7_v3_5_releaseFactory.create(networkModuleParam, provideOkHttpClient$ou7_v3_5_releaseProvider, provideGson$ou7_v3_5_releaseProvider));
    this.provideChallengeRetrofit$ou7_v3_5_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideChallengeRetrofit$ou7_v3_5_releaseFactory.create(networkModuleParam, provideOkHttpClient$ou7_v3_5_releaseProvider, provideGson$ou7_v3_5_releaseProvider));
    this.provideGoogleFitOkHttpClient$ou7_v3_5_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideGoogleFitOkHttpClient$ou7_v3_5_releaseFactory.create(networkModuleParam, provideOkHttpCache$ou7_v3_5_releaseProvider));
    this.provideGoogleFitRetrofit$ou7_v3_5_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideGoogleFitRetrofit$ou7_v3_5_releaseFactory.create(networkModuleParam, provideGoogleFitOkHttpClient$ou7_v3_5_releaseProvider));
    this.provideUserRetrofit$ou7_v3_5_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideUserRetrofit$ou7_v3_5_releaseFactory.create(networkModuleParam, provideOkHttpClient$ou7_v3_5_releaseProvider, provideGson$ou7_v3_5_releaseProvider));
    this.provideAppleMusicOkHttpClient$ou7_v3_5_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideAppleMusicOkHttpClient$ou7_v3_5_releaseFactory.create(networkModuleParam, provideOkHttpCache$ou7_v3_5_releaseProvider));
    this.provideAppleMusicRetrofit$ou7_v3_5_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideAppleMusicRetrofit$ou7_v3_5_releaseFactory.create(networkModuleParam, provideAppleMusicOkHttpClient$ou7_v3_5_releaseProvider));
    this.provideProgressDownloadOkHttpClient$ou7_v3_5_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideProgressDownloadOkHttpClient$ou7_v3_5_releaseFactory.create(networkModuleParam, provideOkHttpCache$ou7_v3_5_releaseProvider));
    this.provideProgressDownloadRetrofit$ou7_v3_5_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideProgressDownloadRetrofit$ou7_v3_5_releaseFactory.create(networkModuleParam, provideProgressDownloadOkHttpClient$ou7_v3_5_releaseProvider));
    this.provideDenchikNotificationsOkHttpClient$ou7_v3_5_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideDenchikNotificationsOkHttpClient$ou7_v3_5_releaseFactory.create(networkModuleParam, provideOkHttpCache$ou7_v3_5_releaseProvider));
    this.provideDenchikNotificationsRetrofit$ou7_v3_5_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideDenchikNotificationsRetrofit$ou7_v3_5_releaseFactory.create(networkModuleParam, provideDenchikNotificationsOkHttpClient$ou7_v3_5_releaseProvider, provideGson$ou7_v3_5_releaseProvider));
    // Last assignment; after this line every field read by the getters and subcomponents is
    // non-null.
    this.provideMainRetrofit$ou7_v3_5_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideMainRetrofit$ou7_v3_5_releaseFactory.create(networkModuleParam, provideOkHttpClient$ou7_v3_5_releaseProvider, provideGson$ou7_v3_5_releaseProvider));
  }

  /**
   * Returns a new stateless subcomponent on each call; all of them read this component's cached
   * providers, so two instances return the same Retrofit and client.
   */
  @Override
  public NetworkComponent networkComponent() {
    return new NetworkComponentImpl();
  }

  /**
   * A new subcomponent on each call, each with its own module instance; this class keeps no cache
   * of what that module provides.
   */
  @Override
  public PolarComponent polarComponent() {
    return new PolarComponentImpl();
  }

  /**
   * Collects the modules for build; each setter returns this for chaining.
   */
  public static final class Builder {
    private AppModule appModule;

    private NetworkModule networkModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // checkNotNull throws on null, so a null module is rejected at the setter rather than at
      // build.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException when appModule was never set; the
     * network module is optional and falls back to a default instance.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      // The constructor runs initialize at once, so the returned component is ready to use.
      return new DaggerAppComponent(appModule, networkModule);
    }
  }

  /**
   * Uses no field of the outer component; everything it returns comes from the module it creates
   * in its constructor.
   */
  private final class PolarComponentImpl implements PolarComponent {
    private final PolarModule polarModule;

    private PolarComponentImpl() {
      this.polarModule = new PolarModule();
    }

    @Override
    public PolarManager polarManager() {
      // Asks the module for a manager on every call; nothing here caches the result.
      return PolarModule_ProvidePolarManager$ou7_v3_5_releaseFactory.providePolarManager$ou7_v3_5_release(polarModule);
    }

    @Override
    public void inject(PolarChooserDialog fragment) {
      // Sets the dialog's manager field through its members injector.
      injectPolarChooserDialog(fragment);
    }

    /**
     * Does nothing: this subcomponent injects no members into the activity.
     */
    @Override
    public void inject(CustomTrainingActivity customTrainingActivity) {
    }

    @Override
    public void inject(CustomTrainingViewModel viewModel) {
      injectCustomTrainingViewModel(viewModel);
    }

    /**
     * Returns the instance for chaining, though inject ignores it. The dialog and the view model
     * each trigger their own provide call on the module.
     */
    private PolarChooserDialog injectPolarChooserDialog(PolarChooserDialog instance) {
      PolarChooserDialog_MembersInjector.injectPolarManager(instance, PolarModule_ProvidePolarManager$ou7_v3_5_releaseFactory.providePolarManager$ou7_v3_5_release(polarModule));
      return instance;
    }

    private CustomTrainingViewModel injectCustomTrainingViewModel(CustomTrainingViewModel instance) {
      CustomTrainingViewModel_MembersInjector.injectPolarManager(instance, PolarModule_ProvidePolarManager$ou7_v3_5_releaseFactory.providePolarManager$ou7_v3_5_release(polarModule));
      return instance;
    }
  }

  /**
   * Holds no fields; cached objects come from the outer component, while each service and
   * repository is produced anew per call.
   */
  private final class NetworkComponentImpl implements NetworkComponent {
    @Override
    public Retrofit retrofit() {
      // The cached base Retrofit, the same object that feeds networkService().
      return provideBaseRetrofit$ou7_v3_5_releaseProvider.get();
    }

    @Override
    public OkHttpClient okHttpClient() {
      // The shared client, also behind the challenge, user and main Retrofits; the per-service
      // clients are not exposed here.
      return provideOkHttpClient$ou7_v3_5_releaseProvider.get();
    }

    @Override
    public NetworkService networkService() {
      return getNetworkService();
    }

    @Override
    public NetworkChallengeService networkChallengeService() {
      return getNetworkChallengeService();
    }

    @Override
    public GoogleFitNetworkService googleFitNetworkService() {
      return getGoogleFitNetworkService();
    }

    @Override
    public NetworkUserService networkUserService() {
      return getNetworkUserService();
    }

    @Override
    public AppleMusicNetworkService appleMusicNetworkService() {
      return getAppleMusicNetworkService();
    }

    @Override
    public ProgressDownloadService progressDownloadService() {
      return getProgressDownloadService();
    }

    @Override
    public DenchikNotificationsService denchikNotificationsService() {
      return getDenchikNotificationsService();
    }

    /**
     * Returns the service built on the main Retrofit, which runs on the shared client with the
     * shared Gson.
     */
    @Override
    public MainNetworkService networkMainService() {
      return getMainNetworkService();
    }

    /**
     * Each repository method constructs a new repository around a freshly obtained service, so a
     * caller that needs one shared instance must hold on to it.
     */
    @Override
    public EditEmailRepository editEmailRepository() {
      return new EditEmailRepository(getNetworkUserService());
    }

    @Override
    public AuthEmailRepository authEmailRepository() {
      return new AuthEmailRepository(getNetworkUserService());
    }

    @Override
    public AuthGoogleRepository authGoogleRepository() {
      return new AuthGoogleRepository(getNetworkUserService());
    }

    @Override
    public AuthRepository authRepository() {
      return new AuthRepository(getNetworkUserService());
    }

    @Override
    public RegisterRepository registerRepository() {
      return new RegisterRepository(getNetworkUserService());
    }

    @Override
    public TrainingForYouRepository trainingForYouRepository() {
      return new TrainingForYouRepository(getNetworkService());
    }

    /**
     * Returns TrainingItemRepository despite the method name; like most of these it wraps the base
     * service.
     */
    @Override
    public TrainingItemRepository trainingForYouItemRepository() {
      return new TrainingItemRepository(getNetworkService());
    }

    /**
     * Download repositories use the progress-download service, whose Retrofit runs on its own
     * client rather than the shared one.
     */
    @Override
    public TrainingItemDownloaderRepository trainingDownloaderRepository() {
      return new TrainingItemDownloaderRepository(getProgressDownloadService());
    }

    @Override
    public ProfileRepository profileRepository() {
      return new ProfileRepository(getNetworkUserService());
    }

    @Override
    public NewsRepository newsRepository() {
      return new NewsRepository(getNetworkService());
    }

    @Override
    public NewsItemRepository newsItemRepository() {
      return new NewsItemRepository(getNetworkService());
    }

    @Override
    public TrainingFilterRepository trainingFilterRepository() {
      return new TrainingFilterRepository(getNetworkService());
    }

    @Override
    public ProgramRepository programRepository() {
      return new ProgramRepository(getNetworkService());
    }

    @Override
    public ProgramChooserRepository programChooserRepository() {
      return new ProgramChooserRepository(getNetworkService());
    }

    @Override
    public TrainingPlaybackRepository trainingPlaybackRepository() {
      return new TrainingPlaybackRepository(getNetworkService());
    }

    @Override
    public ProgramHistoryRepository programHistoryRepository() {
      return new ProgramHistoryRepository(getNetworkService());
    }

    @Override
    public TrainingItemPreviewDownloaderRepository trainingItemPreviewDownloaderRepository() {
      return new TrainingItemPreviewDownloaderRepository(getProgressDownloadService());
    }

    /**
     * Returns MainChallengeRepository over the challenge service.
     */
    @Override
    public MainChallengeRepository userChallengeRepository() {
      return new MainChallengeRepository(getNetworkChallengeService());
    }

    @Override
    public ChallengeItemRepository challengeItemRepository() {
      return new ChallengeItemRepository(getNetworkChallengeService());
    }

    @Override
    public ChallengeComplainRepository challengeComplainRepository() {
      return new ChallengeComplainRepository(getNetworkChallengeService());
    }

    @Override
    public AddContactRepository addContactRepository() {
      return new AddContactRepository(getNetworkUserService());
    }

    /**
     * Takes two newly obtained services from different Retrofits, challenge and base, which share
     * one client and Gson.
     */
    @Override
    public AddChallengeRepository addChallengeRepository() {
      return new AddChallengeRepository(getNetworkChallengeService(), getNetworkService());
    }

    @Override
    public ActivityUpdateRepository activityUpdateRepository() {
      return new ActivityUpdateRepository(getNetworkUserService());
    }

    @Override
    public TrainingHistoryRepository trainingHistoryRepository() {
      return new TrainingHistoryRepository(getNetworkService());
    }

    @Override
    public ChallengeHistoryRepository challengeHistoryRepository() {
      return new ChallengeHistoryRepository(getNetworkChallengeService());
    }

    @Override
    public BannerRepository bannerRepository() {
      return new BannerRepository(getNetworkUserService());
    }

    @Override
    public WeatherRepository weatherRepository() {
      return new WeatherRepository(getNetworkService());
    }

    @Override
    public CustomTrainingRepository customTrainingRepository() {
      return new CustomTrainingRepository(getNetworkService());
    }

    @Override
    public CustomTrainingHistoryRepository customTrainingHistoryRepository() {
      return new CustomTrainingHistoryRepository(getNetworkService());
    }

    @Override
    public MainTrainingRepositoryV2 mainTrainingRepositoryV2() {
      return new MainTrainingRepositoryV2(getNetworkService());
    }

    @Override
    public MusicMainRepository musicMainRepository() {
      return new MusicMainRepository(getNetworkService());
    }

    @Override
    public RadioListRepository radioListRepository() {
      return new RadioListRepository(getNetworkService());
    }

    @Override
    public AlbumListRepository albumListRepository() {
      return new AlbumListRepository(getNetworkService());
    }

    /**
     * Combines the base service with a second service whose Retrofit runs on its own client and
     * receives no Gson here.
     */
    @Override
    public AlbumRepository albumRepository() {
      return new AlbumRepository(getNetworkService(), getAppleMusicNetworkService());
    }

    @Override
    public StatisticRepository statisticRepository() {
      return new StatisticRepository(getNetworkUserService());
    }

    @Override
    public OtherUserProfileRepository otherUserProfileRepository() {
      return new OtherUserProfileRepository(getNetworkUserService());
    }

    @Override
    public ProgramChooserCategoryRepository programChooserCategoryRepository() {
      return new ProgramChooserCategoryRepository(getNetworkService());
    }

    @Override
    public TrainingCategoryRepository trainingCategoryRepository() {
      return new TrainingCategoryRepository(getNetworkService());
    }

    @Override
    public UserAchievementRepository userAchievementRepository() {
      return new UserAchievementRepository(getProgressDownloadService());
    }

    /**
     * Mixes the download service with the user service; the two travel over different clients.
     */
    @Override
    public UserAchievementListRepository userAchievementListRepository() {
      return new UserAchievementListRepository(getProgressDownloadService(), getNetworkUserService());
    }

    /**
     * Returns EditPhoneRepository over the user service, whatever the method name says.
     */
    @Override
    public EditPhoneRepository changePhoneRepository() {
      return new EditPhoneRepository(getNetworkUserService());
    }

    /**
     * Returns a PushRepository built on the user service.
     */
    @Override
    public PushRepository launchRepository() {
      return new PushRepository(getNetworkUserService());
    }

    @Override
    public ChallengeItemHistoryRepository challengeItemHistoryRepository() {
      return new ChallengeItemHistoryRepository(getNetworkChallengeService());
    }

    @Override
    public MarathonSponsorRepository marathonSponsorRepository() {
      return new MarathonSponsorRepository(getNetworkChallengeService());
    }

    @Override
    public MarathonPrizeRepository marathonPrizeRepository() {
      return new MarathonPrizeRepository(getNetworkChallengeService());
    }

    /**
     * Returns MarathonItemRepository over the challenge service.
     */
    @Override
    public MarathonItemRepository marathonStartedRepository() {
      return new MarathonItemRepository(getNetworkChallengeService());
    }

    @Override
    public MarathonUsersListRepository marathonUsersListRepository() {
      return new MarathonUsersListRepository(getNetworkChallengeService());
    }

    @Override
    public MarathonCalendarRepository marathonCalendarRepository() {
      return new MarathonCalendarRepository(getNetworkChallengeService());
    }

    /**
     * Unlike the other marathon repositories, this one is built on the user service, not the
     * challenge service.
     */
    @Override
    public MarathonDialogRepository marathonDialogRepository() {
      return new MarathonDialogRepository(getNetworkUserService());
    }

    @Override
    public MarathonItemShareRepository marathonItemShareRepository() {
      return new MarathonItemShareRepository(getNetworkChallengeService());
    }

    /**
     * Needs both the base and user services; their Retrofits share the same client and Gson.
     */
    @Override
    public MainRepository mainRepository() {
      return new MainRepository(getNetworkService(), getNetworkUserService());
    }

    @Override
    public AddDeviseRepository addDeviseRepository() {
      return new AddDeviseRepository(getNetworkUserService());
    }

    /**
     * Each call returns a new repository with a new error service; its requests go over the error
     * client, not the shared one.
     */
    @Override
    public ErrorLogRepository errorLogRepository() {
      return getErrorLogRepository();
    }

    /**
     * Uses the same error service as errorLogRepository(), so run logs also travel over the error
     * client.
     */
    @Override
    public AppRunLogRepository appRunLogRepository() {
      return new AppRunLogRepository(getErrorNetworkService());
    }

    /**
     * Pairs the user service with the main service; both Retrofits run on the shared client.
     */
    @Override
    public ActivityRepository activityRepository() {
      return new ActivityRepository(getNetworkUserService(), getMainNetworkService());
    }

    @Override
    public NutritionCreateRepository nutritionCreateRepository() {
      return new NutritionCreateRepository(getNetworkService());
    }

    @Override
    public NutritionMainRepository nutritionMainRepository() {
      return new NutritionMainRepository(getNetworkService());
    }

    /**
     * Like the other nutrition repositories, wraps the base service and is rebuilt on every call.
     */
    @Override
    public NutritionDayMealRepository nutritionDayMealRepository() {
      return new NutritionDayMealRepository(getNetworkService());
    }
  }
}
