/*
 * An empty view holder for MusicMainItems rows that adds nothing to BaseViewHolder.
 */
package com.syretra.ou7.player.screen.main

import android.view.View
import com.syretra.ou7.models.music.MusicMainItems
import com.syretra.ou7.screen.base.BaseViewHolder

class WeatherTitleViewHolder(itemView: View):BaseViewHolder<MusicMainItems>(itemView){

}
