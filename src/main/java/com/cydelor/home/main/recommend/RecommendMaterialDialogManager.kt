/*
 * Keeps one process-wide instance that rebuilds the shared RecoAlgorithm.templates list from
 * template groups. The list is cleared on the caller's thread. An IO coroutine then fills it from
 * groups whose formatted show name is "new", falls back to "hot" groups when that yields nothing,
 * and swaps in a copy without 9:16 templates. Callers get no signal when this finishes.
 */
package com.cydelor.home.main.recommend

import android.text.TextUtils
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.recommend.RecoAlgorithm
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.TemplateNameFormatter
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RecommendMaterialDialogManager private constructor() {

    companion object {
        /**
         * Created on the first getInstance call, and SYNCHRONIZED lazy keeps concurrent first
         * calls to one instance.
         */
        private val mInstance: RecommendMaterialDialogManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RecommendMaterialDialogManager()
        }

        fun getInstance() = mInstance
    }

    fun setNewGroupData(groupBeanList: List<TemplateGroup>) {
        // An empty input leaves the existing templates untouched.
        if (groupBeanList.isEmpty()) {
            return
        }
        RecoAlgorithm.templates.clear()
        CoroutineScope(Dispatchers.IO).launch {
            for (groupBean in groupBeanList) {
                val format = TemplateNameFormatter.format(groupBean.showName, false)
                if (!format.isNullOrEmpty() && !groupBean.resourceList.isNullOrEmpty()) {
                    if (format.equals("new", ignoreCase = true)) {
                        RecoAlgorithm.templates.addAll(groupBean.resourceList!!)
                    }
                }
            }
            // Fall back to the "hot" groups when no "new" group supplied templates
            if (RecoAlgorithm.templates.isEmpty()) {
                for (groupBean in groupBeanList) {
                    val format = TemplateNameFormatter.format(groupBean.showName, false)
                    if (!format.isNullOrEmpty() && !(groupBean.resourceList.isNullOrEmpty())) {
                        if (format.equals("hot", ignoreCase = true)) {
                            RecoAlgorithm.templates.addAll(groupBean.resourceList!!)
                        }
                    }
                }
            }
            // Example: a "new" group with ratios 9:16 and 1:1 plus a "hot" group with 3:4 yields
            // only the 1:1 template, because hot groups are read only when new groups add nothing.
            RecoAlgorithm.templates = CopyOnWriteArrayList(
                RecoAlgorithm.templates
                    .filter {
                        !TextUtils.equals(it.videoRatio, "9:16")
                    }
            )
            Logger.debug("setNewGroupData", "Recommend size:" + RecoAlgorithm.templates.size )
        }
    }
}
