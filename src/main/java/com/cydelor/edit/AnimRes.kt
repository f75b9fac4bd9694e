package com.cydelor.edit

/** The page transitions of the edit pages, under the names the pages use. */
object AnimRes {
    @JvmField val close_enter = R.anim.page_close_enter
    @JvmField val close_exit = R.anim.page_close_exit
    @JvmField val open_enter = R.anim.page_enter
    @JvmField val open_exit = R.anim.page_exit
}
