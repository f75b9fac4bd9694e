/*
 * Builds and configures a slide preview player from a list of static edit elements, and forwards
 * the player's preview events to an optional outside listener. newPlayer checks its input and the
 * activity state, then resolves the trigger on an IO coroutine. It stores that trigger in the
 * shared trigger field, then creates and initialises the player manager on the main thread.
 * tryInitPlayer reuses the stored trigger, so it only succeeds after newPlayer has resolved one.
 * The helper registers itself as the player's preview callback and relays each event to
 * previewCallback.
 */
package com.cydelor.edit

import android.util.Log
import androidx.core.view.get
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.cydelor.base.BaseEditActivity
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.FileUtils
import com.cydelor.slideplayer.module.player.PlayerView
import com.cydelor.slideplayersdk.view.SPSlideView
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.player.IPlayerManager
import com.calnonex.component.base.component.player.IPreviewCallback
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.TriggerBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CombinePlayerHelper(
    private val context: BaseEditActivity,
    private val resourcePath: String,
    private val playerView: PlayerView
) : IPreviewCallback {
    /**
     * Set only by newPlayer's background resolution and stays null until trigger.json has been
     * read and parsed; initPlayer and tryInitPlayer depend on it being non-null.
     */
    var trigger: TriggerBean? = null
        private set

    /**
     * With a manager, destroys it first and then releases its codec; without one, releases the
     * first child of playerView only when that child is an SPSlideView, and does nothing when
     * the view is empty.
     */
    fun release(playerManager: IPlayerManager?) {
        if (playerManager != null) {
            playerManager.onDestroy()
            playerManager.releaseCodec()
        } else {
            if (playerView.childCount > 0) {
                (playerView[0] as? SPSlideView)?.release()
            }
        }
    }

    /**
     * The callback receives null on a null or empty list, a destroyed activity, an unresolved
     * trigger or a failed init. A trigger failure is delivered on the IO thread, while success and
     * init failure are delivered on the main thread.
     */
    fun newPlayer(elementsList: List<IStaticElement>?, callback: (IPlayerManager?) -> Unit) {
        if (elementsList == null || elementsList.isEmpty()) {
            reportError(EC_ENTRY_PARAM_INVALID)
            callback.invoke(null)
        } else if (context.isActivityDestroyed()) {
            reportError(EC_ACTIVITY_DESTROYED)
            callback.invoke(null)
        } else {
            val ioScope = CoroutineScope(Dispatchers.IO)
            ioScope.launch {
                // The shared field is assigned before the main-thread step because initPlayer
                // reads it there.
                trigger = async { resolveTrigger(elementsList) }.await()
                if (trigger == null) {
                    reportError(EC_TRIGGER_PARSE_FAIL)
                    callback.invoke(null)
                } else {
                    // The !! calls throw if the component factory returns no player component or
                    // no manager.
                    withContext(Dispatchers.Main) {
                        if (context.isActivityDestroyed()) {
                            reportError(EC_ACTIVITY_DESTROYED)
                            callback.invoke(null)
                            return@withContext
                        }
                        val playerManager =
                            ComponentFactory.getInstance().getPlayerComponent()!!.newPlayerManager()!!
                        if (!initPlayer(playerManager, elementsList)) {
                            reportError(EC_PREVIEW_INIT_FAIL)
                            callback.invoke(null)
                        } else {
                            callback.invoke(playerManager)
                        }
                    }
                }
            }
        }
    }

    /**
     * Gson yields null for null or empty input, which newPlayer treats as a failed parse.
     */
    private fun readTriggerJson(resPath: String): TriggerBean? {
        val filePath = "$resPath/trigger.json"
        val json = FileUtils.readText(context.applicationContext, filePath)
        return try {
            Gson().fromJson(json, TriggerBean::class.java)
        } catch (exception: JsonParseException) {
            null
        }
    }

    /**
     * Only the first element's root path is used. The transform component updates the parsed
     * trigger against the current layers, and the result is written back to the same trigger.json
     * so later reads see it; nothing is written when parsing gives null.
     */
    private fun resolveTrigger(elementsList: List<IStaticElement>): TriggerBean? {
        val resPath = elementsList[0].getRootPath()!!
        val trigger = readTriggerJson(resPath)
        val layers = ComponentFactory.getInstance().getStaticEditComponent()!!.layers
        if (trigger != null) {
            ComponentFactory.getInstance().getTransformComponent()
                ?.updateTrigger(elementsList, layers, trigger, resPath)
            val triggerJson = Gson().toJson(trigger, TriggerBean::class.java)
            FileUtils.writeString(triggerJson, "$resPath/trigger.json")
        }
        return trigger
    }

    /**
     * Reinitialises an existing player with the trigger that newPlayer already resolved; when none
     * is stored, returns false without touching the player.
     */
    fun tryInitPlayer(player: IPlayerManager, elementsList: List<IStaticElement>?): Boolean {
        if (elementsList == null || elementsList.isEmpty()) {
            reportError(EC_ENTRY_PARAM_INVALID)
            return false
        } else if (context.isActivityDestroyed()) {
            reportError(EC_ACTIVITY_DESTROYED)
            return false
        } else if (trigger != null) {
            if (!initPlayer(player, elementsList)) {
                reportError(EC_PREVIEW_INIT_FAIL)
                return false
            }
            return true
        }
        return false
    }

    /**
     * Looping, the shared playerView, no autoplay, error-level logging and this helper as callback
     * are set before the static edit config. Only an exception from setStaticEditConfig gives
     * false, and compose.json under resourcePath loads only after that config succeeds.
     */
    private fun initPlayer(player: IPlayerManager, elementsList: List<IStaticElement>): Boolean {
        player.init(context)
        player.setLoop(true)
        player.setPlayerView(playerView)
        player.setAutoPlay(false)
        player.setLogLevel(Log.ERROR)

        player.setDecodeDisableMediaCodec(true)
        player.setPreviewCallback(this)
        try {
            player.setStaticEditConfig(elementsList, trigger!!)
        } catch (exception: Exception) {
            return false
        }
        player.loadRes(resourcePath, "compose.json", true)
        return true
    }

    /**
     * Receiver of the relayed events; when it is null, the overrides below only log.
     */
    private var previewCallback: IPreviewCallback? = null

    fun setPreviewCallback(callback: IPreviewCallback?) {
        previewCallback = callback
    }

    override fun glOnSlidePrepareRender(timestamp: Long) {
        this.previewCallback?.glOnSlidePrepareRender(timestamp)
    }

    override fun onSlideLoadResReady() {
        Logger.debug(TAG, "Render::On slide Load Res Ready.")
        this.previewCallback?.onSlideLoadResReady()
    }

    override fun onSlidePlayProgress(progress: Long) {
        this.previewCallback?.onSlidePlayProgress(progress)
    }

    override fun onSlidePlay() {
        Logger.debug(TAG, "Render::On slide Play.")
        this.previewCallback?.onSlidePlay()
    }

    override fun onSlidePause() {
        Logger.debug(TAG, "Render::On slide Pause.")
        this.previewCallback?.onSlidePause()
    }

    override fun onSlideResume() {
        Logger.debug(TAG, "Render::On slide Resume.")
        this.previewCallback?.onSlideResume()
    }

    override fun onSlideStop() {
        Logger.debug(TAG, "Render::On slide Stop.")
        this.previewCallback?.onSlideStop()
    }

    override fun onSlideError(errorInfo: SPSlideView?, code: Int, message: String?) {
        Logger.error(TAG, "preview errorInfo, code: $code")
        this.previewCallback?.onSlideError(errorInfo, code, message)
    }

    override fun onSlideReady() {
        Logger.debug(TAG, "Render::On slide Ready.")
        this.previewCallback?.onSlideReady()
    }

    private fun reportError(code: Int) {
    }

    /**
     * Empty load, play, pause, resume and stop handlers, so an implementation overrides only the
     * events it needs.
     */
    interface SlidePlayerListener : IPreviewCallback {

        override fun onSlideLoadResReady() = Unit

        override fun onSlidePause() = Unit

        override fun onSlidePlay() = Unit

        override fun onSlideResume() = Unit

        override fun onSlideStop() = Unit
    }

    /**
     * Codes passed to reportError, one for each failure path of newPlayer and tryInitPlayer.
     */
    companion object {
        private const val TAG = "CombinePlayerHelper"
        private const val EC_ENTRY_PARAM_INVALID = 1
        private const val EC_TRIGGER_PARSE_FAIL = 2
        private const val EC_PREVIEW_INIT_FAIL = 3
        private const val EC_ACTIVITY_DESTROYED = 4
    }

}
