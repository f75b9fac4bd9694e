/*
 * Success callback for a cached AiToolsResponse: logs the load, then the sizes of aiLabGroupList
 * and toolGroupList.
 */
package com.cydelor.base.utils

import com.cydelor.base.bean.AiToolsResponse
import com.cydelor.common.utils.Logger

object CacheLoadedResponseLogger : (AiToolsResponse) -> Unit {
    override fun invoke(response: AiToolsResponse) {
        // Each list is checked on its own: a null list logs nothing, while an empty one logs a
        // size of 0.
        Logger.debug("AiToolsCacheExample", "从缓存成功加载AI工具数据")
        // 处理缓存加载的数据
        response.aiLabGroupList?.let { aiLabGroups ->
            Logger.debug("AiToolsCacheExample", "AI实验室分组数量: ${aiLabGroups.size}")
        }
        response.toolGroupList?.let { toolGroups ->
            Logger.debug("AiToolsCacheExample", "工具分组数量: ${toolGroups.size}")
        }
    }
}
