package com.cydelor.base.bean

/** The content server's resource list: {c, m, d: Body}. */
class ResourceRepo {
    class Body {
        var list: MutableList<MusicCateBean> = ArrayList()
    }
}
