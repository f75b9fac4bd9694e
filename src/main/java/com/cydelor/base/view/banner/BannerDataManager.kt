/*
 * Holds home-banner state in a singleton: it fetches banner lists from the server or a local
 * cache, keeps up to five template groups in memory, and stores which banner IDs were already
 * shown as JSON under a fixed key. checkNeedShowBanner compares those stored IDs with the cache to
 * pick the next group to show, and getNeedShowBanner then returns it. cacheHomeBanner must fill
 * the cache first, or the check returns false.
 */
package com.cydelor.base.view.banner

import android.content.Context
import com.cydelor.base.bean.BannerItem
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.manager.TemplateSourceManager
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.SpUtils
import com.google.gson.Gson

object BannerDataManager {
    private val TAG = this::class.java.simpleName
    /**
     * Filled only by cacheHomeBanner, which stops at five entries, and never cleared here.
     */
    private val homeBannerCache = ArrayList<TemplateGroup>(5)
    /**
     * Set by the last checkNeedShowBanner call or by setNeedShowBanner; null means nothing to
     * show.
     */
    private var needShowBanner: TemplateGroup? = null

    private const val bannerIdsKey = "home_banner_ids"

    fun requestServerData(
        fail: (String?) -> Unit, success: (List<BannerItem>?) -> Unit
    ) {
        // requestBanner takes the failure callback first and the success callback second, and the
        // result is unwrapped to its possibly null banner list.
        ServerRequestManager.getInstance().requestBanner(AppContext.get(),
            {
                fail(it)
            },
            {
                success(it.data?.bannerList)
            })
    }

    fun requestLocalData(
        fail: (String?) -> Unit,
        success: (List<BannerItem>?) -> Unit
    ) {
        // Unlike requestServerData, this call takes the success callback before the failure one.
        TemplateSourceManager.getInstance().getCachedHomeBannerList(AppContext.get(),
            {
                success.invoke(it.data?.bannerList)
            },
            fail)
    }

    /**
     * 从本地缓存获取已展示的banner的id列表
     * 用于生成下一个可展示的id
     */
    fun getLocalBannerIds(applicationContext: Context): List<Int> {
        val idStr = SpUtils.get(applicationContext, bannerIdsKey, "") as String
        if (idStr.isEmpty()) {
            return ArrayList()
        }
        val bannerId = Gson().fromJson(idStr, BannerID::class.java)
        return if (bannerId == null || bannerId.getLocalBannerIDs().isEmpty()) {
            ArrayList()
        } else {
            bannerId.getLocalBannerIDs()
        }
    }

    fun getNeedShowBanner() = needShowBanner

    fun cacheHomeBanner(group: TemplateGroup): TemplateGroup {
        // Every resource is stamped with the group name, even when the group is not cached below.
        group.resourceList?.forEach {
            it.groupName = group.groupName
        }
        // Groups after the fifth are still returned but never cached.
        if (homeBannerCache.size < 5) {
            homeBannerCache.add(group)
        }
        return group
    }

    fun checkNeedShowBanner(applicationContext: Context): Boolean {
        if (homeBannerCache.isEmpty()) {
            Logger.debug(TAG, "zj::homeBannerCacheData size null")
            return false
        }
        //获取本地的已显示banner的集合
        val localBannerIDs = getLocalBannerIds(applicationContext)
        //没有数据 就展示第一个
        if (localBannerIDs.isEmpty()) {
            Logger.debug(TAG, "zj::getLocalBannerID size null")
            needShowBanner = homeBannerCache.firstOrNull {
                !it.detailImgUrl.isNullOrEmpty()
            }
            return needShowBanner != null
        } else {
            //遍历，找到服务器上未显示过的
            needShowBanner = null
            // Example: for cached IDs 3, 7, 9 and stored IDs [3], group 3 is skipped and 7 is
            // picked if its detailImgUrl is non-empty, otherwise 9 is tried.
            for (group in homeBannerCache) {
                if (localBannerIDs.contains(group.id)) {
                    continue
                }
                //只保留有内容的banner
                if (!group.detailImgUrl.isNullOrEmpty()) {
                    needShowBanner = group
                    break
                }
            }
            Logger.debug(TAG, "zj::mNeedShowBanner id:${needShowBanner?.id}")
            return needShowBanner != null
        }
    }

    fun saveLocalBannerIds(
        applicationContext: Context,
        ids: List<Int>
    ) {
        // An empty list writes nothing, so stored IDs cannot be cleared through this method.
        if (ids.isEmpty()) {
            Logger.debug(TAG, "zj::putLocalID ids is nul")
            return
        }
        Logger.debug(TAG, "zj::putLocalID ids:${ids.size}")
        val bannerID = BannerID(ids)
        val bannerIDJson = Gson().toJson(bannerID)
        SpUtils.put(applicationContext, bannerIdsKey, bannerIDJson)
    }

    fun setNeedShowBanner(group: TemplateGroup?) {
        needShowBanner = group
    }
}
