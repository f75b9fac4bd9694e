/*
 * Supplies the player component's parts: each call builds a new PlayerManager, or a new PlayerView
 * bound to the given Android context.
 */
package com.cydelor.slideplayer.module.player

import android.content.Context
import com.calnonex.component.base.component.player.IPlayerComponent
import com.calnonex.component.base.component.player.IPlayerManager
import com.calnonex.component.base.component.player.IPlayerView

class DefaultPlayerComponent: IPlayerComponent {
    override fun newPlayerManager(): IPlayerManager = PlayerManager()

    override fun newPlayerView(context: Context): IPlayerView  = PlayerView(context)
}
