/*
 * Result callback for a cache clear: on success it logs and calls logRequestAiToolsData with the
 * context; on failure it only logs an error.
 */
package com.cydelor.base.utils

import android.content.Context
import com.cydelor.common.utils.Logger

class CacheClearResultHandler : (Boolean) -> Unit {
    /**
     * Read only in the success branch, so an unset value throws only when success is true.
     */
    lateinit var context: Context

    override fun invoke(success: Boolean) {
        if (success) {
            Logger.debug("AiToolsCacheExample", "缓存清除成功")
            // 重新获取数据
            AiToolsCacheExample.logRequestAiToolsData(context)
        } else {
            Logger.error("AiToolsCacheExample", "缓存清除失败")
        }
    }
}
