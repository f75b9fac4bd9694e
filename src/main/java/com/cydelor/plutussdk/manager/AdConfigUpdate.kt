/*
 * Carries one configuration update into AdSceneManager. The two flags choose whether slots,
 * channel app ids and scenes are rebuilt. The three lists start empty and must be filled before
 * loadInfo reads them.
 */
package com.cydelor.plutussdk.manager

import com.cydelor.plutussdk.config.AdAppIdBean
import com.cydelor.plutussdk.config.AdChannelInitParams
import com.cydelor.plutussdk.config.AdDisplayConfig
import com.cydelor.plutussdk.config.AdSceneBean
import com.cydelor.plutussdk.config.AdSlotBean

class AdConfigUpdate(
    val adDisplayConfig: AdDisplayConfig, // 广告展示配置
    val adChannelInitParamList: List<AdChannelInitParams>, // 三方广告初始化条件
    val sceneUpdate: Boolean, // 广告位更新内容
    val slotUpdate: Boolean, // 广告集合更新内容
) {
    val sceneBeans = ArrayList<AdSceneBean>() // 广告位
    val slotBeans = ArrayList<AdSlotBean>() // 广告集合
    val appIdBeans = ArrayList<AdAppIdBean>() // 聚合广告id管理
}
