/*
 * Declares the Dagger component that joins AppModule and NetworkModule into one singleton-scoped
 * graph and exposes it in two ways: members-injection methods that fill the @Inject-annotated
 * fields of a passed object, and provision methods that hand back a binding on demand. Dagger
 * generates the implementation, which must be built with an AppModule instance carrying the
 * Application, because that module takes a constructor argument. Bindings marked @Singleton are
 * created once per component instance, so callers must share one component to get shared
 * networking objects and repositories.
 */
package com.syretra.ou7.dagger

import com.syretra.ou7.base.App
import com.syretra.ou7.fire_base.MyFirebaseMessagingService
import com.syretra.ou7.network.AppleMusicNetworkService
import com.syretra.ou7.network.NetworkService
import com.syretra.ou7.network.ProgressDownloadService
import com.syretra.ou7.player.screen.albums.AlbumListRepository
import com.syretra.ou7.player.screen.albums.album.AlbumRepository
import com.syretra.ou7.player.screen.main.MusicMainRepository
import com.syretra.ou7.player.screen.radios.RadioListRepository
import com.syretra.ou7.screen.activity.ActivityUpdateRepository
import com.syretra.ou7.screen.auth.email.AuthEmailRepository
import com.syretra.ou7.screen.auth.google.AuthGoogleRepository
import com.syretra.ou7.screen.auth.phone.AuthRepository
import com.syretra.ou7.screen.auth.register.RegisterRepository
import com.syretra.ou7.screen.banner.BannerRepository
import com.syretra.ou7.screen.base.PushRepository
import com.syretra.ou7.screen.challenge.MainChallengeRepository
import com.syretra.ou7.screen.challenge.add_contact.AddContactRepository
import com.syretra.ou7.screen.challenge.add_new.AddChallengeRepository
import com.syretra.ou7.screen.challenge.item.ChallengeItemRepository
import com.syretra.ou7.screen.challenge.item.complain.ChallengeComplainRepository
import com.syretra.ou7.screen.news.NewsRepository
import com.syretra.ou7.screen.news.item.NewsItemRepository
import com.syretra.ou7.screen.profile.achievement.item.UserAchievementRepository
import com.syretra.ou7.screen.profile.achievement.list.UserAchievementListRepository
import com.syretra.ou7.screen.profile.edit_phone.EditPhoneRepository
import com.syretra.ou7.screen.profile.email.EditEmailRepository
import com.syretra.ou7.screen.profile.history.maraphone.MarathonHistoryRepository
import com.syretra.ou7.screen.profile.history.training.TrainingHistoryRepository
import com.syretra.ou7.screen.profile.main.ProfileRepository
import com.syretra.ou7.screen.profile.other.OtherUserProfileRepository
import com.syretra.ou7.screen.statistic.StatisticRepository
import com.syretra.ou7.screen.training.category.TrainingCategoryRepository
import com.syretra.ou7.screen.training.custom.history.CustomTrainingHistoryRepository
import com.syretra.ou7.screen.training.custom.training.CustomTrainingRepository
import com.syretra.ou7.screen.training.filter.TrainingFilterRepository
import com.syretra.ou7.screen.training.for_you.TrainingForYouRepository
import com.syretra.ou7.screen.training.item.TrainingItemDownloaderRepository
import com.syretra.ou7.screen.training.item.TrainingItemRepository
import com.syretra.ou7.screen.training.item.playback.TrainingPlaybackRepository
import com.syretra.ou7.screen.training.item.preview.TrainingItemPreviewDownloaderRepository
import com.syretra.ou7.screen.training.main.MainTrainingRepositoryV2
import com.syretra.ou7.screen.training.main.weather.WeatherRepository
import com.syretra.ou7.screen.training.program.ProgramRepository
import com.syretra.ou7.screen.training.program.chooser.ProgramChooserRepository
import com.syretra.ou7.screen.training.program.chooser.category.ProgramChooserCategoryRepository
import com.syretra.ou7.screen.training.program.history.ProgramHistoryRepository
import dagger.Component
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/*
* Component which helps to define from which module such dependency should be taken.
* */
@Singleton
@Component(modules = [AppModule::class, NetworkModule::class])
interface NetworkComponent {
    /**
     * Fills App's injectable members from the graph; it has to be called on that exact instance
     * before App reads those members, as Dagger cannot inject into an object it did not create.
     */
    fun inject(app: App)

    //network
    fun inject(firebase: MyFirebaseMessagingService)
    /**
     * Whether each call returns the same client depends on the scope of its binding; only scoped
     * bindings are cached by this component.
     */
    fun okHttpClient(): OkHttpClient
    fun retrofit(): Retrofit
    /**
     * Provision methods from here down take no arguments; Dagger first builds any dependencies the
     * returned type is missing, so a single repository call can also create the services it needs.
     */
    fun networkService(): NetworkService
    fun progressDownloadService(): ProgressDownloadService
    fun appleMusicNetworkService(): AppleMusicNetworkService

    fun authRepository(): AuthRepository
    /**
     * Getter names need not match their return types: changePhoneRepository yields
     * EditPhoneRepository, so callers should go by the type.
     */
    fun changePhoneRepository(): EditPhoneRepository
    fun authEmailRepository(): AuthEmailRepository
    fun registerRepository(): RegisterRepository
    fun authGoogleRepository(): AuthGoogleRepository
    fun bannerRepository(): BannerRepository
    fun programChooserRepository(): ProgramChooserRepository
    fun programHistoryRepository(): ProgramHistoryRepository
    fun userAchievementListRepository(): UserAchievementListRepository

    fun activityRepository(): ActivityUpdateRepository
    fun profileRepository(): ProfileRepository
    fun statisticRepository(): StatisticRepository
    fun editEmailRepository(): EditEmailRepository
    fun userAchievementRepository(): UserAchievementRepository
    fun otherUserProfileRepository(): OtherUserProfileRepository
    fun trainingHistoryRepository(): TrainingHistoryRepository
    fun customTrainingHistoryRepository(): CustomTrainingHistoryRepository
    fun marathonHistoryRepository(): MarathonHistoryRepository

    /**
     * launchRepository hands back the PushRepository binding under a different name.
     */
    fun launchRepository(): PushRepository
    fun trainingCategoryRepository(): TrainingCategoryRepository
    fun trainingFilterRepository(): TrainingFilterRepository

    /**
     * trainingForYouItemRepository returns TrainingItemRepository, not a type from the for_you
     * package; TrainingForYouRepository is obtained through trainingForYouRepository.
     */
    fun trainingForYouItemRepository(): TrainingItemRepository
    fun trainingDownloaderRepository(): TrainingItemDownloaderRepository
    fun trainingItemPreviewDownloaderRepository(): TrainingItemPreviewDownloaderRepository
    fun trainingPlaybackRepository(): TrainingPlaybackRepository
    fun trainingForYouRepository(): TrainingForYouRepository
    fun customTrainingRepository(): CustomTrainingRepository
    fun userChallengeRepository(): MainChallengeRepository
    fun addChallengeRepository(): AddChallengeRepository
    fun challengeItemRepository(): ChallengeItemRepository
    fun challengeComplainRepository(): ChallengeComplainRepository
    fun addContactRepository(): AddContactRepository

    //v2 training
    fun mainTrainingRepositoryV2(): MainTrainingRepositoryV2

    //news
    fun newsRepository(): NewsRepository
    fun newsItemRepository(): NewsItemRepository

    //radio and music
    fun radioListRepository(): RadioListRepository
    /**
     * The music and radio repositories come from the same graph as the training ones, so any
     * singleton-scoped dependency they use is the same instance.
     */
    fun musicMainRepository(): MusicMainRepository
    fun albumListRepository(): AlbumListRepository
    fun albumRepository(): AlbumRepository

    /**
     * Program repositories are split across the file; ProgramChooserRepository and
     * ProgramHistoryRepository are declared further up, next to the auth getters.
     */
    fun programRepository(): ProgramRepository
    fun programChooserCategoryRepository(): ProgramChooserCategoryRepository

    /**
     * Weather data is exposed like every other repository here; adding a new one needs a provision
     * method plus a binding Dagger can resolve, otherwise the build fails.
     */
    fun weatherRepository(): WeatherRepository

}
