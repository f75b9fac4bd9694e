/*
 * Sends named analytics events through UniversalTracker. Every logged event goes to
 * trackFireBaseEvent, and an event whose name is in whitelistedEvents also goes to
 * trackFacebookEvent with the same name and parameters. The whitelist is the only shared state the
 * logging methods read; code outside the class can read it but not replace it. Parameters arrive
 * as a single key and value, a string map or an int map. Methods given a null map fall back to
 * logEvent.
 */
package app.tracking2

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.cydelor.moblie.universal_track.UniversalTracker
import com.cydelor.moblie.universal_track.bean.CustomEventData
import com.cydelor.moblie.universal_track.bean.EventData
import com.cydelor.moblie.universal_track.bean.EventDataCreator

class EventTracker {
    companion object {
        private lateinit var mAppContext: Context
        /**
         * Membership is an exact, case-sensitive list lookup, so "ad_impression_revenue" would not
         * match "Ad_Impression_Revenue".
         */
        var whitelistedEvents = listOf(
            "user_country_code",
            "ad_oneweek_impression_revenue",
            "Ad_Impression_Revenue",
            "adltv_oneweek_top10percent",
            "adltv_oneweek_top20percent",
            "adltv_oneweek_top30percent",
            "adltv_oneweek_top40percent",
            "adltv_oneweek_top50percent",
            "day1_retention",
            "day2_retention",
            "ad_impression_top10percent",
            "ad_impression_top20percent",
            "ad_impression_top30percent",
            "ad_impression_top40percent",
            "ad_impression_top50percent",
            "adltv_oneday_top10percent",
            "adltv_oneday_top20percent",
            "adltv_oneday_top30percent",
            "adltv_oneday_top40percent",
            "adltv_oneday_top50percent",
            "adltv_oneday_top60percent",
            "adltv_oneday_top70percent",
            "adltv_oneday_top80percent",
            "adltv_oneday_top90percent",
            "adshow_oneday_top10percent",
            "adshow_oneday_top20percent",
            "adshow_oneday_top30percent",
            "adshow_oneday_top40percent",
            "adshow_oneday_top50percent",
            "adshow_oneday_top60percent",
            "adshow_oneday_top70percent",
            "adshow_oneday_top80percent",
            "adshow_oneday_top90percent",
            "ad_show",//具体广告位list
            "ad_show_day1",
            "ad_show_day2",
            "home_makevideo_click_oneweektop10percent",
            "home_makevideo_click_oneweektop20percent",
            "home_makevideo_click_oneweektop30percent",
            "home_makevideo_click_oneweektop40percent",
            "home_makevideo_click_oneweektop50percent",
            "home_makevideo_click_onedaytop10percent",
            "home_makevideo_click_onedaytop20percent",
            "home_makevideo_click_onedaytop30percent",
            "home_makevideo_click_onedaytop40percent",
            "home_makevideo_click_onedaytop50percent",
            "home_makevideo_click_onedaytop60percent",
            "home_makevideo_click_onedaytop70percent",
            "home_makevideo_click_onedaytop80percent",
            "home_makevideo_click_onedaytop90percent",
            "template_generate_time",//模版list
            "template_result_time",
            "template_save_time",
            "aivideo_generate",//ai模版
            "aivideo_result",
            "aivideo_save"
        )
            private set

        fun sendAdjustEvent(){
            // Tracks one fixed token through createAdjustEventData and takes no event name or
            // parameters.
            UniversalTracker.getInstance().trackAdjustEvent(EventDataCreator.createAdjustEventData("8hyr1b"))
        }

        @JvmStatic
        fun logEvent(eventName: String) {
            // Empty names are dropped before they reach any tracker.
            if (TextUtils.isEmpty(eventName)) return
            if (whitelistedEvents.contains(eventName)) { UniversalTracker.getInstance().trackFacebookEvent(EventDataCreator.createFaceBookEventData(eventName))
            }
            UniversalTracker.getInstance().trackFireBaseEvent(EventDataCreator.createFireBaseEventData(eventName))
        }

        fun logEventWithParam(eventName: String, key: String, value: String) {
            // Returns early when the name or key is empty. An empty value is still sent, as a
            // one-entry map.
            if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(key)) return
            val eventData = mapOf(key to value)
            if (whitelistedEvents.contains(eventName)) {
                // The two creators take the map at different positions: after three nulls for the
                // trackFacebookEvent data and after four for the trackFireBaseEvent data.
                UniversalTracker.getInstance().trackFacebookEvent(EventDataCreator.createFaceBookEventData(eventName, null, null, null, eventData)
                )
            }
            UniversalTracker.getInstance().trackFireBaseEvent(EventDataCreator.createFireBaseEventData(eventName, null, null, null, null, eventData)
            )
        }

        @JvmStatic
        fun logEventWithParams(eventName: String, map: Map<String, String>?) {
            // A null map delegates to logEvent, which applies its own empty-name check.
            if (map == null) {
                logEvent(eventName)
            } else {
                if (whitelistedEvents.contains(eventName)) {
                    UniversalTracker.getInstance().trackFacebookEvent(EventDataCreator.createFaceBookEventData(eventName, null, null, null, map)
                    )
                }
                UniversalTracker.getInstance().trackFireBaseEvent(EventDataCreator.createFireBaseEventData(eventName, null, null, null, null, map))
            }
        }

        fun logEventWithIntParams(eventName: String, eventMap: Map<String, Int>?) {
            if (eventMap == null) {
                logEvent(eventName)
                return
            }
            // Int values go into a Bundle through putInt, so they arrive as numbers rather than as
            // the strings the other methods pass to the creators.
            val customEventData: EventData = CustomEventData().apply {
                eventKey = eventName
                eventData = Bundle()
            }
            // An empty map still sends the event, with an empty Bundle.
            if (eventMap.isNotEmpty()) {
                for (key in eventMap.keys) {
                    val value = eventMap[key]
                    if (value != null) {
                        customEventData.eventData!!.putInt(key, value)
                    }
                }
            }
            // The same CustomEventData object is handed to both trackers.
            if (whitelistedEvents.contains(eventName)) UniversalTracker.getInstance().trackFacebookEvent(customEventData)
            UniversalTracker.getInstance().trackFireBaseEvent(customEventData)
        }
    }

}
