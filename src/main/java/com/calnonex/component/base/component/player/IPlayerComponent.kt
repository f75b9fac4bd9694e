package com.calnonex.component.base.component.player

import android.content.Context
import app.bitmap.BitmapPool
import com.calnonex.component.base.IBaseComponent

interface IPlayerComponent: IBaseComponent {

    fun newPlayerManager(): IPlayerManager?
    fun newPlayerView(context: Context): IPlayerView?

    /**
     * Both accessors forward to the IBaseComponent defaults, so implementers need not supply
     * a pool.
     */
    override var bmpPool: BitmapPool
        get() = super.bmpPool
        set(value) {
            super.bmpPool = value
        }
}
