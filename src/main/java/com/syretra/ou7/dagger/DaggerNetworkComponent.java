/*
 * Builds the network object graph from an AppModule and a NetworkModule and hands out services and
 * repositories. initialize wires memoizing providers in dependency order. The Application feeds
 * one HTTP cache, the cache feeds three OkHttpClients, and each client feeds its own Retrofit,
 * with Gson going only to the main one. Each service accessor calls a module method on every call,
 * passing the cached Retrofit, and each repository accessor builds a fresh repository around those
 * services. Instances come only from Builder.build, which requires an AppModule and supplies a
 * default NetworkModule.
 */
package com.syretra.ou7.dagger;

import android.app.Application;

import com.google.gson.Gson;
import com.syretra.ou7.base.App;
import com.syretra.ou7.fire_base.MyFirebaseMessagingService;
import com.syretra.ou7.fire_base.MyFirebaseMessagingService_MembersInjector;
import com.syretra.ou7.network.AppleMusicNetworkService;
import com.syretra.ou7.network.NetworkService;
import com.syretra.ou7.network.ProgressDownloadService;
import com.syretra.ou7.player.screen.albums.AlbumListRepository;
import com.syretra.ou7.player.screen.albums.album.AlbumRepository;
import com.syretra.ou7.player.screen.main.MusicMainRepository;
import com.syretra.ou7.player.screen.radios.RadioListRepository;
import com.syretra.ou7.screen.activity.ActivityUpdateRepository;
import com.syretra.ou7.screen.auth.email.AuthEmailRepository;
import com.syretra.ou7.screen.auth.google.AuthGoogleRepository;
import com.syretra.ou7.screen.auth.phone.AuthRepository;
import com.syretra.ou7.screen.auth.register.RegisterRepository;
import com.syretra.ou7.screen.banner.BannerRepository;
import com.syretra.ou7.screen.base.PushRepository;
import com.syretra.ou7.screen.challenge.MainChallengeRepository;
import com.syretra.ou7.screen.challenge.add_contact.AddContactRepository;
import com.syretra.ou7.screen.challenge.add_new.AddChallengeRepository;
import com.syretra.ou7.screen.challenge.item.ChallengeItemRepository;
import com.syretra.ou7.screen.challenge.item.complain.ChallengeComplainRepository;
import com.syretra.ou7.screen.news.NewsRepository;
import com.syretra.ou7.screen.news.item.NewsItemRepository;
import com.syretra.ou7.screen.profile.achievement.item.UserAchievementRepository;
import com.syretra.ou7.screen.profile.achievement.list.UserAchievementListRepository;
import com.syretra.ou7.screen.profile.edit_phone.EditPhoneRepository;
import com.syretra.ou7.screen.profile.email.EditEmailRepository;
import com.syretra.ou7.screen.profile.history.maraphone.MarathonHistoryRepository;
import com.syretra.ou7.screen.profile.history.training.TrainingHistoryRepository;
import com.syretra.ou7.screen.profile.main.ProfileRepository;
import com.syretra.ou7.screen.profile.other.OtherUserProfileRepository;
import com.syretra.ou7.screen.statistic.StatisticRepository;
import com.syretra.ou7.screen.training.category.TrainingCategoryRepository;
import com.syretra.ou7.screen.training.custom.history.CustomTrainingHistoryRepository;
import com.syretra.ou7.screen.training.custom.training.CustomTrainingRepository;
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

public final class DaggerNetworkComponent implements NetworkComponent {
  /**
   * Kept after construction because the service accessors call the module's provider methods
   * directly rather than going through a stored provider.
   */
  private final NetworkModule networkModule;

  /**
   * Memoized like the other provider fields: the first get() runs the module method and later
   * calls return that same object.
   */
  private Provider<Application> provideApp$app_releaseProvider;

  /**
   * One cache instance, shared by all three OkHttpClient providers below.
   */
  private Provider<Cache> provideOkHttpCache$app_releaseProvider;

  /**
   * Client behind the main Retrofit; okHttpClient() also returns this same instance.
   */
  private Provider<OkHttpClient> provideOkHttpClient$app_releaseProvider;

  /**
   * Passed only to the main Retrofit factory; the Apple Music and progress-download Retrofit
   * factories here receive no Gson.
   */
  private Provider<Gson> provideGson$app_releaseProvider;

  private Provider<Retrofit> provideRetrofit$app_releaseProvider;

  /**
   * A client separate from the main one, though built on the same cache object.
   */
  private Provider<OkHttpClient> provideAppleMusicOkHttpClient$app_releaseProvider;

  private Provider<Retrofit> provideAppleMusicRetrofit$app_releaseProvider;

  /**
   * Also separate from the main client and built on the shared cache; it backs only the
   * progress-download Retrofit.
   */
  private Provider<OkHttpClient> provideProgressDownloadOkHttpClient$app_releaseProvider;

  private Provider<Retrofit> provideProgressDownloadRetrofit$app_releaseProvider;

  /**
   * Stores the network module before initialize runs. The AppModule is used only to build the
   * Application provider and is not kept.
   */
  private DaggerNetworkComponent(AppModule appModuleParam, NetworkModule networkModuleParam) {
    this.networkModule = networkModuleParam;
    initialize(appModuleParam, networkModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each factory captures the provider references passed to create at that moment, so a provider
   * must be assigned before any line that uses it. Reordering would hand a null provider to a
   * factory, which would then fail on its first get(). DoubleCheck.provider makes each binding a
   * single instance per component, created lazily on the first get().
   */
  private void initialize(final AppModule appModuleParam, final NetworkModule networkModuleParam) {
    this.provideApp$app_releaseProvider = DoubleCheck.provider(AppModule_ProvideApp$app_releaseFactory.create(appModuleParam));
    this.provideOkHttpCache$app_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideOkHttpCache$app_releaseFactory.create(networkModuleParam, provideApp$app_releaseProvider));
    this.provideOkHttpClient$app_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideOkHttpClient$app_releaseFactory.create(networkModuleParam, provideOkHttpCache$app_releaseProvider));
    // Gson has no dependencies, so it only has to come before the Retrofit line that uses it.
    this.provideGson$app_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideGson$app_releaseFactory.create(networkModuleParam));
    this.provideRetrofit$app_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideRetrofit$app_releaseFactory.create(networkModuleParam, provideOkHttpClient$app_releaseProvider, provideGson$app_releaseProvider));
    // Reuses the cache provider, so this client and the other two hold the same Cache object.
    this.provideAppleMusicOkHttpClient$app_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideAppleMusicOkHttpClient$app_releaseFactory.create(networkModuleParam, provideOkHttpCache$app_releaseProvider));
    this.provideAppleMusicRetrofit$app_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideAppleMusicRetrofit$app_releaseFactory.create(networkModuleParam, provideAppleMusicOkHttpClient$app_releaseProvider));
    this.provideProgressDownloadOkHttpClient$app_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideProgressDownloadOkHttpClient$app_releaseFactory.create(networkModuleParam, provideOkHttpCache$app_releaseProvider));
    this.provideProgressDownloadRetrofit$app_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideProgressDownloadRetrofit$app_releaseFactory.create(networkModuleParam, provideProgressDownloadOkHttpClient$app_releaseProvider));
  }

  @Override
  public void inject(App application) {
  }

  @Override
  public void inject(MyFirebaseMessagingService service) {
    // Passes a NetworkService obtained through networkService() to the generated members injector.
    injectMyFirebaseMessagingService(service);
  }

  @Override
  public Retrofit retrofit() {
    // Returns the same Retrofit on every call, since its provider is memoized.
    return provideRetrofit$app_releaseProvider.get();
  }

  @Override
  public OkHttpClient okHttpClient() {
    return provideOkHttpClient$app_releaseProvider.get();
  }

  @Override
  public NetworkService networkService() {
    // Not memoized: each call runs the module's provideNetwork again with the shared Retrofit, and
    // the static factory method throws if the module returns null.
    return NetworkModule_ProvideNetworkFactory.provideNetwork(networkModule, provideRetrofit$app_releaseProvider.get());
  }

  @Override
  public AppleMusicNetworkService appleMusicNetworkService() {
    // Same pattern as networkService(), but it uses the Retrofit built on the Apple Music client.
    return NetworkModule_ProvideAppleMusicNetworkFactory.provideAppleMusicNetwork(networkModule, provideAppleMusicRetrofit$app_releaseProvider.get());
  }

  @Override
  public ProgressDownloadService progressDownloadService() {
    // Uses the Retrofit built on the progress-download client, not the main one.
    return NetworkModule_ProvideProgressDownloadNetworkFactory.provideProgressDownloadNetwork(networkModule, provideProgressDownloadRetrofit$app_releaseProvider.get());
  }

  @Override
  public EditEmailRepository editEmailRepository() {
    // Every repository accessor builds a new repository per call. For example, two calls return
    // two distinct EditEmailRepository objects, and each wraps a service created from the same
    // Retrofit instance.
    return new EditEmailRepository(networkService());
  }

  @Override
  public AuthEmailRepository authEmailRepository() {
    return new AuthEmailRepository(networkService());
  }

  @Override
  public AuthGoogleRepository authGoogleRepository() {
    return new AuthGoogleRepository(networkService());
  }

  @Override
  public AuthRepository authRepository() {
    return new AuthRepository(networkService());
  }

  @Override
  public RegisterRepository registerRepository() {
    return new RegisterRepository(networkService());
  }

  @Override
  public TrainingForYouRepository trainingForYouRepository() {
    return new TrainingForYouRepository(networkService());
  }

  @Override
  public TrainingItemRepository trainingForYouItemRepository() {
    return new TrainingItemRepository(networkService());
  }

  @Override
  public TrainingItemDownloaderRepository trainingDownloaderRepository() {
    // Download repositories take the progress-download service, whose Retrofit sits on its own
    // OkHttpClient.
    return new TrainingItemDownloaderRepository(progressDownloadService());
  }

  @Override
  public ProfileRepository profileRepository() {
    return new ProfileRepository(networkService());
  }

  @Override
  public NewsRepository newsRepository() {
    return new NewsRepository(networkService());
  }

  @Override
  public NewsItemRepository newsItemRepository() {
    return new NewsItemRepository(networkService());
  }

  @Override
  public TrainingFilterRepository trainingFilterRepository() {
    return new TrainingFilterRepository(networkService());
  }

  @Override
  public ProgramRepository programRepository() {
    return new ProgramRepository(networkService());
  }

  @Override
  public ProgramChooserRepository programChooserRepository() {
    return new ProgramChooserRepository(networkService());
  }

  @Override
  public TrainingPlaybackRepository trainingPlaybackRepository() {
    return new TrainingPlaybackRepository(networkService());
  }

  @Override
  public ProgramHistoryRepository programHistoryRepository() {
    return new ProgramHistoryRepository(networkService());
  }

  @Override
  public TrainingItemPreviewDownloaderRepository trainingItemPreviewDownloaderRepository() {
    return new TrainingItemPreviewDownloaderRepository(progressDownloadService());
  }

  @Override
  public MainChallengeRepository userChallengeRepository() {
    return new MainChallengeRepository(networkService());
  }

  @Override
  public ChallengeItemRepository challengeItemRepository() {
    return new ChallengeItemRepository(networkService());
  }

  @Override
  public ChallengeComplainRepository challengeComplainRepository() {
    return new ChallengeComplainRepository(networkService());
  }

  @Override
  public AddContactRepository addContactRepository() {
    return new AddContactRepository(networkService());
  }

  @Override
  public AddChallengeRepository addChallengeRepository() {
    return new AddChallengeRepository(networkService());
  }

  @Override
  public ActivityUpdateRepository activityRepository() {
    return new ActivityUpdateRepository(networkService());
  }

  @Override
  public TrainingHistoryRepository trainingHistoryRepository() {
    return new TrainingHistoryRepository(networkService());
  }

  @Override
  public MarathonHistoryRepository marathonHistoryRepository() {
    return new MarathonHistoryRepository(networkService());
  }

  @Override
  public BannerRepository bannerRepository() {
    return new BannerRepository(networkService());
  }

  @Override
  public WeatherRepository weatherRepository() {
    return new WeatherRepository(networkService());
  }

  @Override
  public CustomTrainingRepository customTrainingRepository() {
    return new CustomTrainingRepository(networkService());
  }

  @Override
  public CustomTrainingHistoryRepository customTrainingHistoryRepository() {
    return new CustomTrainingHistoryRepository(networkService());
  }

  @Override
  public MainTrainingRepositoryV2 mainTrainingRepositoryV2() {
    return new MainTrainingRepositoryV2(networkService());
  }

  @Override
  public MusicMainRepository musicMainRepository() {
    return new MusicMainRepository(networkService());
  }

  @Override
  public RadioListRepository radioListRepository() {
    return new RadioListRepository(networkService());
  }

  @Override
  public AlbumListRepository albumListRepository() {
    return new AlbumListRepository(networkService());
  }

  @Override
  public AlbumRepository albumRepository() {
    // Needs both the main and the Apple Music services, so the first call here creates both
    // Retrofit instances if they do not exist yet.
    return new AlbumRepository(networkService(), appleMusicNetworkService());
  }

  @Override
  public StatisticRepository statisticRepository() {
    return new StatisticRepository(networkService());
  }

  @Override
  public OtherUserProfileRepository otherUserProfileRepository() {
    return new OtherUserProfileRepository(networkService());
  }

  @Override
  public ProgramChooserCategoryRepository programChooserCategoryRepository() {
    return new ProgramChooserCategoryRepository(networkService());
  }

  @Override
  public TrainingCategoryRepository trainingCategoryRepository() {
    return new TrainingCategoryRepository(networkService());
  }

  @Override
  public UserAchievementRepository userAchievementRepository() {
    // Takes only the progress-download service, unlike the list repository below, which also takes
    // the main service.
    return new UserAchievementRepository(progressDownloadService());
  }

  @Override
  public UserAchievementListRepository userAchievementListRepository() {
    // The argument order is progress-download service first, then main service; swapping them
    // would not compile unless the constructor accepted both types in either slot.
    return new UserAchievementListRepository(progressDownloadService(), networkService());
  }

  @Override
  public EditPhoneRepository changePhoneRepository() {
    return new EditPhoneRepository(networkService());
  }

  @Override
  public PushRepository launchRepository() {
    return new PushRepository(networkService());
  }

  private MyFirebaseMessagingService injectMyFirebaseMessagingService(
      MyFirebaseMessagingService instance) {
    // networkService() runs once per injection, so each injected service receives the result of a
    // separate module call.
    MyFirebaseMessagingService_MembersInjector.injectService(instance, networkService());
    return instance;
  }

  /**
   * Collects the modules before build. Each setter rejects null with a NullPointerException and
   * returns this for chaining.
   */
  public static final class Builder {
    private AppModule appModule;

    private NetworkModule networkModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public NetworkComponent build() {
      // An unset AppModule makes build throw IllegalStateException, since no default exists for
      // it.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // NetworkModule is optional: when it is unset, a new instance is created with its
      // no-argument constructor.
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      // Each build call yields an independent component with its own memoized providers, so two
      // components would not share a cache, client or Retrofit.
      return new DaggerNetworkComponent(appModule, networkModule);
    }
  }
}
