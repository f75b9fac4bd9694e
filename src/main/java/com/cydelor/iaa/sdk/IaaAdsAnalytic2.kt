/*
 * Collects app events into the event database and decides whether configured auto events have been
 * satisfied. The configuration comes through ObservableConfig, with loadConfiguration as the
 * loader and indexConditions as the indexer, and is indexed into interestedEvents by event name.
 * The track overloads check each id against that index. dispatchEvent then hands the
 * record-writing callback to the executor. With no configuration it only records; otherwise
 * triggerNextFlow records first, then evaluates the parent AutoEvent of each matching condition
 * and saves it to EventStore once it is satisfied.
 */
package com.cydelor.iaa.sdk

import com.cydelor.common.utils.Logger
import com.cydelor.iaa.sdk.common.EventStore
import com.cydelor.iaa.sdk.common.IaaInitializer
import com.cydelor.iaa.sdk.common.ObservableConfig
import com.cydelor.iaa.sdk.database.EventRecord
import com.cydelor.iaa.sdk.database.IaaDataBase
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * 事件分析工具类，基于自动事件采集：当某一事件发生时，计算预定义的条件组是否满足
 */
internal object IaaAdsAnalytic2 {
    private const val TAG = "IaaAdsAnalytic2"

    private val context by lazy { IaaInitializer.context() }
    private val eventsDao by lazy { IaaDataBase.getInstance().eventDao() }
    /**
     * Keys are event names that appear as the selectEventName of some condition. Each list holds
     * every condition watching that name, across all auto events.
     */
    private val interestedEvents = ConcurrentHashMap<String /*事件名称*/, MutableList<Condition>>()
    private val configurationHolder = ObservableConfig(::loadConfiguration, ::indexConditions)
    /**
     * Reads of configuration go through configurationHolder. Whether it is null decides whether
     * events are recorded unfiltered, or filtered and then evaluated.
     */
    private val configuration by configurationHolder

    private fun loadConfiguration(): AutoIAAV2Configuration? {
        return EventUtils.readConfiguration()
    }

    /**
     * 读取配置时建立索引，便于按事件名快速查找关注的 condition
     * 索引结构为：Map<eventName, List<Condition>>
     */
    private fun indexConditions(config: AutoIAAV2Configuration?) {
        // Back-references let triggerNextFlow go from a condition to its AutoEvent; a condition
        // whose parent is null is skipped there. Conditions from different auto events that share
        // one event name end up in the same list.
        config?.data?.autoIAAV2?.forEach { autoEvent ->
            autoEvent.conditionsGroup.forEach { condition ->
                condition.parent = autoEvent
                condition.eventParams.forEach { it.parent = condition }
                var conditions = interestedEvents[condition.selectEventName]
                if (conditions == null) {
                    conditions = ArrayList()
                    interestedEvents[condition.selectEventName] = conditions
                }
                conditions.add(condition)
            }
        }

        // The keys are copied before crossing to the executor, so the list given to retainEvents
        // is fixed at this point.
        val interestedKeys = interestedEvents.keys.toList()
        IaaInitializer.executor().execute { syncInterestedKeys(interestedKeys) }
    }

    /**
     * 删除无关设置
     */
    private fun syncInterestedKeys(interestedKeys: List<String>) {
        eventsDao.retainEvents(interestedKeys)
    }

    private fun triggerEvent(autoEvent: AutoEvent) {
        // Saving needs both checks: the auto event must be satisfied, and isFirstOccurrence must
        // also report true.
        if (autoEvent.isSatisfied()) {
            if (EventUtils.isFirstOccurrence(autoEvent.eventName)) {
                Logger.debug(TAG, "Event ${autoEvent.eventName} occurred!")
                EventStore.saveEvent(context, autoEvent.eventName)
            } else {
                Logger.debug(TAG, "Event ${autoEvent.eventName} has occurred before!")
            }
        } else {
            Logger.debug(TAG, "Event ${autoEvent.eventName} NOT satisfied!")
        }
    }

    private fun recordEventParam(eventName: String, key: String, value: String) {
        val event = EventRecord().apply {
            this.eventName = eventName
            // The whole JSON text is lowercased, values included: key Level with value Gold is
            // stored as {"level":"gold"}.
            this.params = JSONObject().put(key, value).toString().lowercase()
        }
        eventsDao.insert(event)
    }

    private fun recordEventParams(eventName: String, param: Map<String, String>? = null) {
        val event = EventRecord().apply {
            this.eventName = eventName
            // With a null map, params keeps whatever EventRecord starts with, so only the event
            // name is set here.
            param?.let {
                this.params = JSONObject(param).toString().lowercase()
            }
        }
        eventsDao.insert(event)
    }

    private fun dispatchEvent(name: String, event: (() -> Unit)?) {
        // Without configuration there is nothing to evaluate, so only the recording callback runs,
        // still off the caller's thread.
        if (configuration == null) {
            IaaInitializer.executor().execute { runCallback(event) }
            return
        }

        // 存储的事件中不关注的对象过滤
        if (!interestedEvents.containsKey(name)) return

        // 触发图自动动事件计算
        configuration ?: return
        // Recording and evaluation run together in one executor task.
        interestedEvents[name]?.let { conditions ->
            IaaInitializer.executor().execute { triggerNextFlow(event, name, conditions) }
        }
    }

    private fun triggerNextFlow(callback: (() -> Unit)?, id: String, conditions: List<Condition>) {
        // 执行收到的自定义事件回调
        callback?.invoke()
        Logger.debug(TAG, ">>>> App event $id trigger next flow <<<<")
        conditions.forEach {
            /**
             * 计算时，会判断自动事件是否已经记录：
             * - 如已记录，则跳过计算
             * - 如未记录，自动事件需要判断是否满足，满足时会记录事件
             */
            val autoEvent = it?.parent ?: return@forEach
            // If several conditions in this list share one AutoEvent, it is visited once per
            // condition. Auto events that have already occurred are not re-evaluated.
            if (!EventUtils.hasOccurred(autoEvent.eventName)) {
                triggerEvent(autoEvent)
            } else {
                Logger.debug(TAG, "Event ${autoEvent.eventName} has occurred before! So skip calculate!!!")
            }
        }
    }

    private fun runCallback(callback: (() -> Unit)?) {
        callback?.invoke()
    }

    /**
     * Record target events only
     * @param id Name of an event
     */
    fun track(id: String) {
        // Calls made before initialisation are dropped, not queued. Context is checked as well
        // because the lazy value may be null.
        if (!IaaInitializer.isReady()) {
            return
        }
        context ?: return

        IaaInitializer.runWhenReady {
            // configuration 不存在时，接收所有事件
            if (configuration != null && !interestedEvents.containsKey(id)) {
                Logger.debug(TAG, "Event $id filtered!")
                return@runWhenReady
            }

            // The callback only writes the record; dispatchEvent decides where and when it runs.
            dispatchEvent(id) {
                recordEventParams(id)
            }
        }
    }

    /**
     * Record target parameters only
     * @param id Name of an event
     * @param parameters Map of custom parameters
     */
    fun track(id: String, parameters: Map<String, String>) {
        if (!IaaInitializer.isReady()) {
            return
        }
        context ?: return

        IaaInitializer.runWhenReady {
            // configuration 不存在时，接收所有事件
            if (configuration != null && !interestedEvents.containsKey(id)) {
                Logger.debug(TAG, "Event $id filtered!")
                return@runWhenReady
            }

            // Keys that differ only by case collapse to one, and the later one in iteration order
            // wins: {"A":"1","a":"2"} becomes {"a":"2"}.
            val params = parameters.mapKeys { it.key.lowercase() }
            dispatchEvent(id) {
                recordEventParams(id, params)
            }
        }
    }

    /**
     * Record a param of the event
     */
    fun track(id: String, key: String, value: String) {
        if (!IaaInitializer.isReady()) {
            return
        }
        context ?: return

        IaaInitializer.runWhenReady {
            // configuration 不存在时，接收所有事件
            if (configuration != null && !interestedEvents.containsKey(id)) {
                Logger.debug(TAG, "Event $id filtered!")
                return@runWhenReady
            }

            dispatchEvent(id) {
                // Only the key is lowercased here; recordEventParam lowercases the value along
                // with the rest of the JSON.
                recordEventParam(id, key.lowercase(), value)
            }
        }
    }
}
