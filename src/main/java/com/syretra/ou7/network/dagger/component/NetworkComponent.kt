/*
 * Dagger subcomponent that offers one accessor per object, for the services and repositories the
 * app pulls out of the graph directly. It declares no modules of its own, so each returned type
 * comes from the parent's AppModule and NetworkModule bindings or from an @Inject constructor.
 * Whether a call returns a shared or a new instance follows that binding's scope. Callers first
 * obtain it from AppComponent.networkComponent() and then call the accessor they need.
 */
package com.syretra.ou7.network.dagger.component

import com.syretra.ou7.logger.logs.AppRunLogRepository
import com.syretra.ou7.logger.logs.ErrorLogRepository
import com.syretra.ou7.network.service.AppleMusicNetworkService
import com.syretra.ou7.network.service.DenchikNotificationsService
import com.syretra.ou7.network.service.GoogleFitNetworkService
import com.syretra.ou7.network.service.MainNetworkService
import com.syretra.ou7.network.service.NetworkChallengeService
import com.syretra.ou7.network.service.NetworkService
import com.syretra.ou7.network.service.NetworkUserService
import com.syretra.ou7.network.service.ProgressDownloadService
import com.syretra.ou7.player.screen.albums.AlbumListRepository
import com.syretra.ou7.player.screen.albums.album.AlbumRepository
import com.syretra.ou7.player.screen.main.MusicMainRepository
import com.syretra.ou7.player.screen.radios.RadioListRepository
import com.syretra.ou7.screen.activity.ActivityRepository
import com.syretra.ou7.screen.activity.ActivityUpdateRepository
import com.syretra.ou7.screen.banner.BannerRepository
import com.syretra.ou7.screen.base.PushRepository
import com.syretra.ou7.screen.challenge.challenge.add_contact.AddContactRepository
import com.syretra.ou7.screen.challenge.challenge.add_new.AddChallengeRepository
import com.syretra.ou7.screen.challenge.challenge.item.ChallengeItemRepository
import com.syretra.ou7.screen.challenge.challenge.item.complain.ChallengeComplainRepository
import com.syretra.ou7.screen.challenge.main.MainChallengeRepository
import com.syretra.ou7.screen.challenge.marathon.banner.MarathonDialogRepository
import com.syretra.ou7.screen.challenge.marathon.calendar.MarathonCalendarRepository
import com.syretra.ou7.screen.challenge.marathon.item.MarathonItemRepository
import com.syretra.ou7.screen.challenge.marathon.item.started.share.MarathonItemShareRepository
import com.syretra.ou7.screen.challenge.marathon.item.started.users.MarathonUsersListRepository
import com.syretra.ou7.screen.challenge.marathon.prize.MarathonPrizeRepository
import com.syretra.ou7.screen.challenge.marathon.sponsor.MarathonSponsorRepository
import com.syretra.ou7.screen.launch.auth.email.AuthEmailRepository
import com.syretra.ou7.screen.launch.auth.main.AuthGoogleRepository
import com.syretra.ou7.screen.launch.auth.phone.AuthRepository
import com.syretra.ou7.screen.launch.auth.register.RegisterRepository
import com.syretra.ou7.screen.main.MainRepository
import com.syretra.ou7.screen.news.NewsRepository
import com.syretra.ou7.screen.news.item.NewsItemRepository
import com.syretra.ou7.screen.nutrition.create.NutritionCreateRepository
import com.syretra.ou7.screen.nutrition.main.NutritionMainRepository
import com.syretra.ou7.screen.nutrition.meal.NutritionDayMealRepository
import com.syretra.ou7.screen.profile.achievement.item.UserAchievementRepository
import com.syretra.ou7.screen.profile.achievement.list.UserAchievementListRepository
import com.syretra.ou7.screen.profile.edit_auth.edit_phone.EditPhoneRepository
import com.syretra.ou7.screen.profile.edit_auth.email.EditEmailRepository
import com.syretra.ou7.screen.profile.history.challenge.challenge.ChallengeHistoryRepository
import com.syretra.ou7.screen.profile.history.challenge.challenge.item.ChallengeItemHistoryRepository
import com.syretra.ou7.screen.profile.history.training.TrainingHistoryRepository
import com.syretra.ou7.screen.profile.main.ProfileRepository
import com.syretra.ou7.screen.profile.other.OtherUserProfileRepository
import com.syretra.ou7.screen.statistic.StatisticRepository
import com.syretra.ou7.screen.training.category.TrainingCategoryRepository
import com.syretra.ou7.screen.training.custom.chooser.AddDeviseRepository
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
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import dagger.Subcomponent

/**
 * Per-call access to the services and repositories; implemented by
 * DaggerAppComponent.NetworkComponentImpl.
 */
@Subcomponent
interface NetworkComponent {
    /**
     * Dagger resolves this by type alone, so it returns the Retrofit binding that has no
     * qualifier.
     */
    fun retrofit(): Retrofit
    fun okHttpClient(): OkHttpClient
    /**
     * Each service accessor returns whatever its interface type is bound to, so changing a binding
     * changes what every caller of that accessor receives.
     */
    fun networkService(): NetworkService
    fun networkChallengeService(): NetworkChallengeService
    fun googleFitNetworkService(): GoogleFitNetworkService
    fun networkUserService(): NetworkUserService
    fun appleMusicNetworkService(): AppleMusicNetworkService
    fun progressDownloadService(): ProgressDownloadService
    fun denchikNotificationsService(): DenchikNotificationsService
    /**
     * The accessor is named networkMainService but returns MainNetworkService; Dagger matches only
     * the return type, so the name can differ.
     */
    fun networkMainService(): MainNetworkService
    /**
     * Repositories start here; each one must be constructible by the graph, and if a binding is
     * missing, Dagger fails the build instead of failing at runtime.
     */
    fun editEmailRepository(): EditEmailRepository
    fun authEmailRepository(): AuthEmailRepository
    fun authGoogleRepository(): AuthGoogleRepository
    fun authRepository(): AuthRepository
    fun registerRepository(): RegisterRepository
    fun trainingForYouRepository(): TrainingForYouRepository
    /**
     * The name says trainingForYouItem, but the type returned is TrainingItemRepository; search by
     * type when looking for callers.
     */
    fun trainingForYouItemRepository(): TrainingItemRepository
    fun trainingDownloaderRepository(): TrainingItemDownloaderRepository
    fun profileRepository(): ProfileRepository
    fun newsRepository(): NewsRepository
    fun newsItemRepository(): NewsItemRepository
    fun trainingFilterRepository(): TrainingFilterRepository
    fun programRepository(): ProgramRepository
    fun programChooserRepository(): ProgramChooserRepository
    fun trainingPlaybackRepository(): TrainingPlaybackRepository
    fun programHistoryRepository(): ProgramHistoryRepository
    fun trainingItemPreviewDownloaderRepository(): TrainingItemPreviewDownloaderRepository
    /**
     * userChallengeRepository returns MainChallengeRepository.
     */
    fun userChallengeRepository(): MainChallengeRepository
    fun challengeItemRepository(): ChallengeItemRepository
    fun challengeComplainRepository(): ChallengeComplainRepository
    fun addContactRepository(): AddContactRepository
    fun addChallengeRepository(): AddChallengeRepository
    fun activityUpdateRepository(): ActivityUpdateRepository
    fun trainingHistoryRepository(): TrainingHistoryRepository
    fun challengeHistoryRepository(): ChallengeHistoryRepository
    fun bannerRepository(): BannerRepository
    fun weatherRepository(): WeatherRepository
    fun customTrainingRepository(): CustomTrainingRepository
    fun customTrainingHistoryRepository(): CustomTrainingHistoryRepository
    fun mainTrainingRepositoryV2(): MainTrainingRepositoryV2
    fun musicMainRepository(): MusicMainRepository
    fun radioListRepository(): RadioListRepository
    fun albumListRepository(): AlbumListRepository
    fun albumRepository(): AlbumRepository
    fun statisticRepository(): StatisticRepository
    fun otherUserProfileRepository(): OtherUserProfileRepository
    fun programChooserCategoryRepository(): ProgramChooserCategoryRepository
    fun trainingCategoryRepository(): TrainingCategoryRepository
    fun userAchievementRepository(): UserAchievementRepository
    fun userAchievementListRepository(): UserAchievementListRepository
    /**
     * changePhoneRepository returns EditPhoneRepository.
     */
    fun changePhoneRepository(): EditPhoneRepository
    /**
     * launchRepository returns PushRepository.
     */
    fun launchRepository(): PushRepository
    fun challengeItemHistoryRepository(): ChallengeItemHistoryRepository
    fun marathonSponsorRepository(): MarathonSponsorRepository
    fun marathonPrizeRepository(): MarathonPrizeRepository
    /**
     * marathonStartedRepository returns MarathonItemRepository.
     */
    fun marathonStartedRepository(): MarathonItemRepository
    fun marathonUsersListRepository(): MarathonUsersListRepository
    fun marathonCalendarRepository(): MarathonCalendarRepository
    fun marathonDialogRepository(): MarathonDialogRepository
    fun marathonItemShareRepository(): MarathonItemShareRepository
    fun mainRepository(): MainRepository
    fun addDeviseRepository(): AddDeviseRepository
    fun errorLogRepository(): ErrorLogRepository
    fun appRunLogRepository(): AppRunLogRepository
    fun activityRepository(): ActivityRepository
    fun nutritionCreateRepository(): NutritionCreateRepository
    fun nutritionMainRepository(): NutritionMainRepository
    /**
     * Adding a repository only needs a new accessor line; removing one breaks every caller at
     * compile time.
     */
    fun nutritionDayMealRepository(): NutritionDayMealRepository
}
