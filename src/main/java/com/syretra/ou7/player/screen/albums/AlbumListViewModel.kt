/*
 * Supplies the album or playlist list for the mode chosen in type, delegating loading to
 * AlbumListRepository and posting results to list. Errors from each request go to
 * onErrorWithInternetCheck, and loadDevToken separately fetches an Apple Music developer token as
 * a one-shot event.
 */
package com.syretra.ou7.player.screen.albums

import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.base.C
import com.syretra.ou7.models.music.AppleMusicDevToken
import com.syretra.ou7.models.music.MusicMainItems
import com.syretra.ou7.screen.base.BasePlayerViewModel
import com.syretra.ou7.screen.base.SingleLiveEvent

class AlbumListViewModel : BasePlayerViewModel() {
    private val repositoryMusic = App.networkComponent.musicMainRepository()
    private val repository = App.networkComponent.albumListRepository()

    val list = MutableLiveData<List<MusicMainItems>>()
    val devToken = SingleLiveEvent<AppleMusicDevToken>()
    /**
     * Must be set before getAlbumList or pagingAlbumList; while it is null, both do nothing and
     * getTitle falls back to the app name.
     */
    var type: Int? = null

    // 45: my music, 44: training playlists
    fun getAlbumList() {
        // Types other than my music and playlist are ignored, and progress is cleared only after a
        // successful load.
        type?.let {type ->
            when (type) {
                C.TYPE_MY_MUSIC ->
            repository.getMyAlbumList({
               list.postValue(it)
                setProgress(false)
            }, this::onErrorWithInternetCheck)
                C.TYPE_PLAYLIST ->
                    repository.getPlaylistsList({
               list.postValue(it)
                setProgress(false)
                    }, this::onErrorWithInternetCheck)
            }
        }
    }

    //Playlists Training
    fun pagingAlbumList() {
        type?.let {type ->
            when (type) {
                C.TYPE_PLAYLIST ->
                    repository.pagingPlaylistsList({
                        list.postValue(it)
                        // Merges the new page into the current list, dropping any entries whose id
                        // is -1 before appending.
                        val currentList = list.value?.toMutableList()
                        currentList?.removeAll { it.id == -1 }
                        currentList?.addAll(it)
                        list.postValue(currentList)
                    }, this::onErrorWithInternetCheck)
            }
        }
    }

    @StringRes
    fun getTitle(): Int {
        return when(type) {
            C.TYPE_MY_MUSIC ->R.string.my_music
            C.TYPE_PLAYLIST ->R.string.playlists_training
            else -> R.string.app_name
        }
    }


    fun loadDevToken() {
        repositoryMusic.getAppleMusicDevToken({
            devToken.postValue(AppleMusicDevToken(it, ""))
        }, this::onErrorWithInternetCheck)
    }

}
