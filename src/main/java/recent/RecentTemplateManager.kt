package recent

import com.cydelor.base.AppPreferences
import com.cydelor.base.bean.RecentData
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.manager.TemplateManager
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * Records the templates the user opened. The id joins the used ids, saved as the recent list that
 * each group build reads again, and "event_refresh_recent" carries it to the home page, which
 * moves the template into its Recent tab.
 */
class RecentTemplateManager private constructor() {

    fun add(item: TemplateItem) {
        TemplateManager.usedIds.add(item.resId)
        AppPreferences.setJsonSaveRecent(Gson().toJson(RecentData(TemplateManager.usedIds)))
        LiveEventBus.get<String>("event_refresh_recent").post(item.resId.toString())
    }

    companion object {
        private val instance = RecentTemplateManager()

        @JvmStatic
        fun getInstance(): RecentTemplateManager = instance
    }
}
