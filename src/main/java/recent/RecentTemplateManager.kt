package recent

import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.manager.TemplateManager
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * Records the templates the user opened. The id joins the used ids of this session, and
 * "event_refresh_recent" carries it to the home page, which moves the template into its Recent tab.
 */
class RecentTemplateManager private constructor() {

    fun add(item: TemplateItem) {
        TemplateManager.usedIds.add(item.resId)
        LiveEventBus.get<String>("event_refresh_recent").post(item.resId.toString())
    }

    companion object {
        private val instance = RecentTemplateManager()

        @JvmStatic
        fun getInstance(): RecentTemplateManager = instance
    }
}
