/*
 * Holds the music main screen state. getMusic loads the sections through the repository into
 * musicItems, and the getters pick the section of type 1, 2 or 3 from it, capped at five items.
 * Radio clicks go to the base player view model, and token requests go to the repository.
 */
package com.syretra.ou7.player.screen.main

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.base.App
import com.syretra.ou7.models.music.AppleMusicDevToken
import com.syretra.ou7.models.music.MusicMainItems
import com.syretra.ou7.models.music.MusicMainResponseItems
import com.syretra.ou7.screen.base.BasePlayerViewModel
import com.syretra.ou7.screen.base.SingleLiveEvent

class MusicMainViewModel : BasePlayerViewModel() {

    private val repository = App.networkComponent.musicMainRepository()

    val musicItems = MutableLiveData<List<MusicMainResponseItems>>()
    val devToken = SingleLiveEvent<AppleMusicDevToken>()

    fun getMusic() {
        repository.getMusics({
            musicItems.postValue(it)
            // The progress indicator is cleared only on success; errors go to the base class's
            // internet check.
            setProgress(false)
        }, {
            onErrorWithInternetCheck(it)
        })
    }

    fun getPlaylists(): List<MusicMainItems> {
        val playlists = musicItems.value?.firstOrNull { it.type == 1 }?.items
        // For example, 7 items give the first 5, 3 items give all 3, and a missing section gives
        // an empty list; the copy detaches the result from musicItems.
        val res = if (playlists != null && playlists.size >= 5) {
            playlists.subList(0, 5)
        } else playlists
        return res?.toMutableList() ?: mutableListOf()
    }

    fun getRadio(): List<MusicMainItems> {
        val radio = musicItems.value?.firstOrNull { it.type == 2 }?.items
        val res = if (radio != null && radio.size >= 5) {
            radio.subList(0, 5)
        } else radio
        return res?.toMutableList() ?: mutableListOf()
    }

    fun getMyMusic(): List<MusicMainItems> {
        val music = musicItems.value?.firstOrNull { it.type == 3 }?.items
        val res = if (music != null && music.size >= 5) {
            music.subList(0, 5)
        } else music
        return res?.toMutableList() ?: mutableListOf()
    }

    fun onRadioClicked(position: Int) {
        // Passes the full radio list rather than the five-item preview, so a position taken from
        // the preview still points to the same station.
        playRadio(position, musicItems.value?.firstOrNull { it.type == 2 }?.items ?: listOf())
    }

    fun getDevToken(appleMusicId: String) {
        repository.getAppleMusicDevToken(
            onResult = {
                devToken.postValue(AppleMusicDevToken(it, appleMusicId))
            },
            onError = {
                onErrorWithInternetCheck(it)
            }
        )
    }

}
