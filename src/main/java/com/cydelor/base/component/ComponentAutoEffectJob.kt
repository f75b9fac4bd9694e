/*
 * Drives automatic effect processing for one template task through a single static-edit component.
 * bindContainer picks a container by video ratio and waits for its first layout, then
 * initStaticEditConfig configures the component. When conditionReady fires, one of three paths
 * runs: a face task for detail type 25, an AIGC task for type 26, or loading the element images
 * into layers directly; the first two return images through the ResultListener callbacks and then
 * join the third. Results, failures and averaged progress go to one AutoEffectListener, and
 * taskInfo, jobIdMap and layerProgress hold shared state until reset; setTaskInfo must come before
 * bindContainer.
 */
package com.cydelor.base.component

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.cydelor.ai.constants.CloudErrorCode
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.AiRequest
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.swapface.SwapFaceUrl
import com.cydelor.base.BuildConfig
import com.cydelor.base.LaunchHelper
import com.cydelor.base.R
import com.cydelor.base.AppInfoManager
import com.cydelor.base.bean.StaticElement
import com.cydelor.base.constance.Const
import com.cydelor.base.util.DESUtil
import com.cydelor.base.view.aiface.AiFaceManager
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.Logger
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.static_edit.IStaticEditCallback
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.static_edit.ProcessMode
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.bean.StaticEditConfig
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.staticedit.view.StaticModelRootView
import app.device.AppUtil
import app.device.DeviceUtil2
import app.tracking2.EventTracker
import action.AsyncActionListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import user.UserLevelHelper
import sign.ProgressListener
import sign.ResultListener
import java.util.concurrent.ConcurrentHashMap

/**
 * The object keeps a ConstraintLayout in a static field for its whole lifetime; only
 * detachStaticEditView sets it back to null, and reset leaves it in place.
 */
@SuppressLint("StaticFieldLeak")
object ComponentAutoEffectJob : ResultListener, ProgressListener {
    /**
     * Chosen by video ratio in bindContainer or updateContainer; its laid-out size sizes the
     * component config, and it hosts the editor view.
     */
    private var containerLayout: ConstraintLayout? = null
    /**
     * Task built on the detail-type-26 path; onImage, onUrlReady and onErrorCode each call its
     * start3 after handling a result.
     */
    var mvListener: BaseFaceTask? = null
    /**
     * Task built on the detail-type-25 path; onMaskAdded, onFailure and onMaskFailed each call its
     * start3.
     */
    var taskListener: BaseFaceTask? = null

    /**
     * 从 StaticModelRootView 中获取图片编辑的父容器, 添加到 containerLayout 中
     */
    private fun attachStaticEditView() {
        // Without a component view there is nothing to move, so the method does nothing.
        val staticEditView = staticEditComponent?.staticEditView ?: return
        val wrapperLp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        (staticEditView.parent as ViewGroup?)?.removeView(staticEditView)
        // The view is removed from its old parent first because Android's addView throws when a
        // child already has a parent, which is the case when updateContainer moves it between
        // ratio containers.
        containerLayout?.let {
            it.addView(staticEditView, wrapperLp)
            staticEditView.requestLayout()
        }
    }

    /**
     * Once the component's auto-process returns, clears the in-memory job ids, marks the task
     * Complete and copies layer filter params into the elements, all before complete runs;
     * setImagesToComponent may then overwrite Complete with Failed.
     */
    private fun autoProcessEffect(complete: () -> Unit) {
        Logger.error(TAG, "autoProcessEffect.")
        staticEditComponent?.autoProcessEffect {
            Logger.error(TAG, "autoProcessEffect return--")
            jobIdMap.clear()
            taskInfo?.setState(TaskState.Complete)
            initFilterEditParams()
            Log.e(TAG, "initFilterEditParams --")
            complete()
        }
    }

    private fun setImagesToComponent() {
        setResToLayerByBeforeDownElements {
            Logger.error(TAG, "finish--remove")
            val start = System.currentTimeMillis()
            // Only an Idle task counts as newly started and is switched to Running; a task already
            // Running keeps its state and is treated as a resumed run.
            val isNewStartTask = if (taskInfo?.isIdle == true) {
                taskInfo?.setState(TaskState.Running)
                true
            } else {
                false
            }
            val isAigcType = staticEditComponent!!.isAigcComponent()
            setAigcType(isAigcType)
            // The face-task paths set isAutoProcessing and already called notifyListenerFinish in
            // conditionReady, so skipping it here keeps onAigcType and onAigcReady from firing
            // twice when their images arrive.
            if (!isAutoProcessing) {
                notifyListenerFinish()
            }
            // True only for a resumed task that was already both Running and Saved; for such a
            // task the first completion is swallowed and only later ones call onComplete.
            val checkAiGcJobId = !(isNewStartTask) && (taskInfo?.isRunning == true) && (taskInfo?.isSaved == true)
            Logger.debug(TAG, "checkAiGcJobId: $checkAiGcJobId, isNewStartTask: $isNewStartTask")
            autoProcessEffect {
                Logger.error(
                    TAG,
                    "autoProcessEffect done. elapse " + (System.currentTimeMillis() - start) + "ms checkAiGcJobId:$checkAiGcJobId"
                )
                var allSuccess = true
                var faceDetectFail = false
                // Any failed action result on any layer fails the whole task. If even one failure
                // was NO_FACE_DETECTED, onFaceDetectFail is reported instead of onAigcFail.
                staticEditComponent!!.layers.forEach { layer ->
                    staticEditComponent!!.getLayerActionsResultList(layer.id).forEach {
                        if (!it.success) {
                            allSuccess = false
                            if (it.cloudAlgoResult?.errorCode == CloudErrorCode.NO_FACE_DETECTED.code) {
                                faceDetectFail = true
                            }
                        }
                    }
                }
                if (!allSuccess) {
                    Logger.debug(TAG, "AIGC MV on Fail")
                    taskInfo?.setState(TaskState.Failed)
                    if (faceDetectFail) {
                        listener?.onFaceDetectFail()
                    } else {
                        listener?.onAigcFail()
                    }
                    // Returning here skips the completion count, so a failed run never reaches
                    // onComplete.
                    return@autoProcessEffect
                }
                if (checkAiGcJobId) {
                    completeCount += 1
                    // Example for a resumed run: the first success moves completeCount from 0 to 1
                    // with no call; the second moves it to 2 and calls onComplete. reset sets it
                    // back to 0.
                    if (completeCount > 1) {
                        listener?.onComplete()
                    }
                } else {
                    listener?.onComplete()
                }
            }
        }
    }

    /**
     * 将组件中各图层的滤镜参数同步到 taskInfo 的元素中
     */
    private fun initFilterEditParams() {
        // A null element list is treated the same as an empty one.
        if (taskInfo?.elements.isNullOrEmpty()) return
        // Enabled layers are reversed so that index 0 pairs with the first element, the same
        // reversed order layerIdList uses for editableMediaId.
        staticEditComponent?.enabledLayers?.reversed()?.forEachIndexed { index, layer ->
            val id = layer.id
            val filterEditParam =
                staticEditComponent?.getFilterEditParam(id, false) ?: return@forEachIndexed
            // Layers beyond the element count are ignored.
            if (taskInfo?.elements?.size!! > index) {
                taskInfo?.elements!![index].apply {
                    layerId = id
                    filterPath = filterEditParam.filterPath
                    tempFilterPath = filterEditParam.filterPath
                    // tempFilterPath starts equal to filterPath, and the strength is stored in
                    // intensityMap under that path.
                    intensityMap[filterEditParam.filterPath] =
                        if (filterEditParam.filterStrength in 0.0..1.0) {
                            filterEditParam.filterStrength
                        } else {
                            0.75f
                        }
                }
            }
        }
    }

    /**
     * Needs a laid-out container, which is why bindContainer calls it from the global-layout
     * callback. It returns when there is no container or when the template files cannot be made
     * local.
     */
    private fun initStaticEditConfig() {
        val w = containerLayout?.width?.toFloat() ?: return
        val h = containerLayout?.height?.toFloat()
        Logger.error(TAG, "initStaticEditConfig. w=$w, h=$h")
        taskInfo?.templateItem?.let { item ->
            if (!item.ensureLocalPath(AppContext.getApplication())) {
                return
            }
            if (!(taskInfo?.isRunning ?: false)) {
                // 任务没有再执行, 尝试恢复
                taskInfo?.setState(TaskState.Idle)
            }
            if (taskInfo?.isRunning == true) {
                // jobMap会在ai返回后清空，导致断点续传时获取不到数据；
                jobIdMap = taskInfo!!.jobIdMap!!
            }
            // Parsed as (isIdle ?: true) || (isPending ?: false). After the state step above the
            // task is either Running or Idle, so a resumed Running task runs without the cache and
            // a fresh task runs with it.
            val enableCache = taskInfo?.isIdle ?: true || taskInfo?.isPending ?: false

            // Width and height are the container's current pixel size; the signature is read
            // through DESUtil rather than stored in the config as a constant.
            val cfg = StaticEditConfig(
                AppContext.getApplication(),
                taskInfo?.templateItem?.layerPath!!,
                false,
                taskInfo?.templateItem?.resId!!,
                null,
                true,
                containerLayout!!.width.toFloat(),
                containerLayout!!.height.toFloat(),
                true,
                ProcessMode.STRICT,
                null,
                templateCategory = taskInfo?.templateItem?.category!!,
                level = DeviceUtil2.getDeviceLevel(AppContext.getApplication()),
                aiGCOutputAudio = true,
                aigcLandscapeExportWidth = AppUtil.getLandscapeResolution(
                    AppContext.getApplication(),
                    taskInfo?.templateItem?.calcVideoRatio!!
                ),
                aigcLandscapeExportHeight = AppUtil.getPortraitResolution(
                    AppContext.getApplication(),
                    taskInfo?.templateItem?.calcVideoRatio!!
                ),
                connectTimeout = 10 * 1000,
                enableCache = enableCache,
                userId = AppInfoManager.getInstance().getUserId() ?: "",
                sign = DESUtil().getDec(BuildConfig.SIGN_KEY)
            ).apply {
                setUserLevel(UserLevelHelper.getUserLevel())
                setMaskColor(
                    AppContext.getApplication().resources.getColor(R.color.maskColor)
                )
            }

            // The callback and async listener are registered before setConfig, so any event the
            // new config triggers already finds them in place.
            staticEditComponent?.apply {
                setCallback(callback)
                setAsyncActionListener(AsyncActionCallback())
                setConfig(cfg)
            }
            // The container is hidden here; attachStaticEditView adds the editor view into it
            // later, on conditionReady.
            containerLayout!!.visibility = View.INVISIBLE
        }

    }

    /**
     * 逐一 bitmap 资源加载到 layer
     */
    private fun setResToLayerByElement(i: Int, complete: () -> Unit) {
        // A missing element list calls complete and returns, so the chain in
        // setResToLayerByBeforeDownElements keeps advancing.
        val element = taskInfo?.elements?.get(i) ?: complete().run { return }
        val originLayers = layerIdList

        // Elements beyond the layer count, or those without a local effect path, are skipped but
        // still completed.
        if (i >= originLayers.size || element.localImageEffectPath == null) {
            complete()
            return
        }
        // A path containing .mp4 in any letter case counts as video and passes its thumbnail;
        // images pass an empty second value.
        if (element.localImageEffectPath?.lowercase()?.contains(".mp4") == true) {
            staticEditComponent!!.setResToLayer(
                Pair(
                    element.localImageEffectPath,
                    element.localVideoThumbPath
                ), originLayers[i], complete
            )
        } else {
            staticEditComponent!!.setResToLayer(
                Pair(
                    element.localImageEffectPath,
                    ""
                ), originLayers[i], complete
            )
        }
    }

    /**
     * 逐一 Bitmap 资源设置到 layer, 全部设置完毕后调用 function.
     * @param function the complete invoke
     */
    private fun setResToLayerByBeforeDownElements(function: () -> Unit) {
        // Each element's completion increments elementIndex and schedules the next call 100 ms
        // later on the main thread; once the index reaches the element count it is reset to 0 and
        // function runs. With 3 elements, indices 0, 1 and 2 load about 100 ms apart, then
        // function runs.
        val size = taskInfo?.elements?.size ?: 0
        if (elementIndex < size) {
            Logger.error(TAG, "setResToLayerByBeforeDownElements index:$elementIndex")
            setResToLayerByElement(elementIndex) {
                elementIndex++
                CoroutineScope(Dispatchers.Main).launch {
                    delay(100)
                    setResToLayerByBeforeDownElements(function)
                }
            }
        } else {
            elementIndex = 0
            function()
        }
    }

    /**
     * Always reports the type, and calls onAigcReady only for AIGC templates.
     */
    private fun notifyListenerFinish() {
        listener?.let { listener ->
            listener.onAigcType(isAigcType)
            if (isAigcType) {
                listener.onAigcReady()
            }
        }
    }

    /**
     * Each action of each model cell is cancelled: actions accepted by isAigcAction through
     * cancelAIGC, all others through cancelTencentFaceDriven. An exception from one cancel is
     * swallowed, so the remaining actions are still tried.
     */
    fun cancelAigcActions() {
        val modelCells =
            (staticEditComponent?.staticEditView as StaticModelRootView?)?.modelCells ?: return
        modelCells.forEach { cell ->
            cell.layer.actions?.forEach {
                try {
                    if (it.isAigcAction(staticEditComponent!!)) {
                        staticEditComponent!!.cancelAIGC(cell, it)
                    } else {
                        staticEditComponent?.cancelTencentFaceDriven(cell, it)
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Clears all per-task state, both listener fields and the listener; all is passed on and
     * decides whether the component's source is also cleared. containerLayout and
     * staticEditComponent are kept.
     */
    fun reset(all: Boolean) {
        completeCount = 0
        progress = 0
        elementIndex = 0
        jobIdMap.clear()
        layerProgress.clear()
        taskInfo = null
        listener = null
        isAigcType = false
        isAutoProcessing = false
        taskListener = null
        mvListener = null
        TaskInfo.reset()
        clearCallbacks(all)
    }

    /**
     * Unhooks this object's callback and the auto-process block; with source true it also clears
     * the component's loaded source.
     */
    fun clearCallbacks(source: Boolean) {
        staticEditComponent?.setCallback(null)
        staticEditComponent?.setAutoProcessBlock(null)
        if (source) {
            staticEditComponent?.clearSource()
        }
    }

    /**
     * bind container to component
     */
    fun bindContainer(containerView: View) {
        // Without a task there is no ratio to pick a container from, so binding is skipped.
        taskInfo ?: return
        // A new component is built on every bind and replaces any earlier one.
        staticEditComponent = ComponentFactory.get().buildStaticEditComponent()
        // The ratio is compared by exact float equality: 0.5625 and 1.7777778 each select their
        // own container, and any other value, including null, falls back to layoutMvContainer11.
        containerLayout = when (taskInfo?.templateItem?.calcVideoRatio) {
            0.5625f -> containerView.findViewById(R.id.layoutMvContainer916)
            1.7777778f -> containerView.findViewById(R.id.layoutMvContainer169)
            else -> containerView.findViewById(R.id.layoutMvContainer11)
        }
        // The listener removes itself on the first layout pass, so configuration happens once,
        // after the container has a real width and height.
        containerLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                containerLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                // Music component registration runs on the IO dispatcher and is awaited, so
                // initStaticEditConfig on the main thread always runs after it.
                CoroutineScope(Dispatchers.Main).launch {
                    async(Dispatchers.IO) {
                        LaunchHelper.getInstance()?.registerMusicComponent()
                        Logger.debug(TAG, "task in io thread")
                    }.await()
                    Logger.debug(TAG, "task in main thread")
                    // 组件未创建则不继续
                    staticEditComponent ?: return@launch

                    initStaticEditConfig()
                }
            }
        })
    }

    /**
     * 当前模版是否 AIGC 模版
     * @return true 是 AIGC 模版
     */
    fun IStaticEditComponent.isAigcComponent(): Boolean {
        // A template counts as AIGC when at least one model cell has an action that isAigcAction
        // accepts.
        val cell = (staticEditView as? StaticModelRootView)?.modelCells?.firstOrNull {
            it.layer?.actions?.firstOrNull { action ->
                action.isAigcAction(this@isAigcComponent)
            } != null
        }
        Logger.debug(TAG, "isAigcType:${cell != null}")
        return cell != null
    }

    /** Whether a layer of the template swaps faces (the editor then offers no filter). */
    fun isBlockSupportFaceSwap(component: IStaticEditComponent): Boolean =
        (component.staticEditView as? StaticModelRootView)?.modelCells?.any { cell ->
            cell.layer?.actions?.any { it.type == ActionType.FACE_SWAP.type } == true
        } == true

    /**
     * Only an explicit false passes the check; an action whose synchronize is null or true is not
     * counted.
     */
    fun IAction.isAigcAction(iStaticEditComponent: IStaticEditComponent): Boolean {
        //若action没有开启并行，并且是AIGC
        return iStaticEditComponent.isAIGCAction(this) && synchronize == false
    }

    /**
     * Each of these flags reads false when no task is set.
     */
    val hasPendingTask: Boolean get() = taskInfo?.isPending ?: false
    val hasCompletedTask: Boolean get() = taskInfo?.isCompleted ?: false
    val hasSavedTask: Boolean get() = taskInfo?.isSaved ?: false

    /**
     * Takes the editor view out of its parent and forgets the container; a later updateContainer
     * attaches it again.
     */
    fun detachStaticEditView() {
        staticEditComponent?.staticEditView?.let { staticEditView ->
            (staticEditView.parent as? ViewGroup)?.removeView(staticEditView)
        }
        containerLayout = null
    }

    /**
     * Picks the container the same way bindContainer does; if it is already current nothing
     * happens, otherwise the editor view is moved into it, including after detachStaticEditView
     * left the container null.
     */
    fun updateContainer(containerView: View) {
        val container: ConstraintLayout = when (taskInfo?.templateItem?.calcVideoRatio) {
            0.5625f -> containerView.findViewById(R.id.layoutMvContainer916)
            1.7777778f -> containerView.findViewById(R.id.layoutMvContainer169)
            else -> containerView.findViewById(R.id.layoutMvContainer11)
        }
        if (container == containerLayout) {
            return
        }
        containerLayout = container
        attachStaticEditView()
    }

    fun  resetState(value: Boolean) {

    }

    fun setAigcType(aigcType: Boolean) {
        isAigcType = aigcType
    }

    private const val TAG = "ComponentAutoEffectJob"
    /**
     * Counts successful completions of a resumed run; it is read only when checkAiGcJobId is true.
     */
    private var completeCount = 0
    /**
     * Set from AsyncActionCallback as the integer average of layerProgress.
     */
    var progress = 0 // 批量处理进度
        private set
    private var taskInfo: TaskInfo? = null // 当前处理的任务信息
    /**
     * Index of the next element to load in the setResToLayerByBeforeDownElements chain; it is 0
     * between runs.
     */
    private var elementIndex = 0
    private var staticEditComponent: IStaticEditComponent? = null
    /**
     * Maps layer id to job id for running async actions; initStaticEditConfig replaces it with the
     * task's own map when a run resumes.
     */
    private var jobIdMap = ConcurrentHashMap<String, String>()
    /**
     * Latest integer progress for each layer id, averaged into progress.
     */
    private val layerProgress = hashMapOf<String, Int>()
    /**
     * Editable media ids in reversed order, matched by index with taskInfo.elements.
     */
    private val layerIdList: MutableList<String> = mutableListOf()
    private var isAigcType = false // 当前正在处理的模版是否为 AI 模板
    private var listener: AutoEffectListener? = null // 执行结果回调
    private var isAutoProcessing: Boolean = false // 是否正在处理
    private val callback = object : IStaticEditCallback {
        // Entry point once the component is configured: attaches the editor view, captures the
        // layer ids and then chooses the processing path from the first detail entry's type.
        override fun conditionReady() {
            Logger.error(TAG, "conditionReady")
            attachStaticEditView()
            layerIdList.clear()
            layerIdList.addAll(
                staticEditComponent!!.editableMediaId.reversed()
            )
            layerIdList.forEachIndexed { index, s ->
                Logger.error("actionType", "mStaticEditComponent $index, $s")
            }
            // Only the first entry of detailList is checked; type 25 takes the first branch, 26
            // the second, and anything else the plain path.
            val isFaceSlimMV =  (taskInfo?.templateItem?.categoryDetail?.detailList?.get(0)?.detailType==25)
            val isTencentMV = (taskInfo?.templateItem?.categoryDetail?.detailList?.get(0)?.detailType ==  26)
            if(isFaceSlimMV) {
                isAutoProcessing = true
                val output = Const.getSaveDir(AppContext.getApplication(), true)
                val context = AppContext.getApplication()
                val aiFaceManager = AiFaceManager
                aiFaceManager.setup(context)
                val aiRequest = AiRequest();
                // The key joins the split model id list's toString form with the user id; for
                // example modelId "a,b" and user u give "[a, b]_u".
                aiRequest.taskKey = (taskInfo!!.templateItem!!.extraObject!!.modelId?.split(",")
                    .toString() + "_" + AppInfoManager.getInstance().getUserId())
                // The media ids are the same comma-split model ids.
                aiRequest.mediaIds = ((taskInfo!!.templateItem!!.extraObject!!.modelId?.split(",") as MutableList<String>?)!!)
                aiRequest.cacheEnabled = (true)
                aiRequest.saveDir = (output)
                aiRequest.userId = (AppInfoManager.getInstance().getUserId() ?: "")
                aiRequest.serviceSecret = (DESUtil().getDec(BuildConfig.SIGN_KEY))
                aiRequest.userLevel = (UserLevelHelper.getUserLevel())
                taskListener = aiFaceManager.faceTaskFactory().createTask(aiRequest)
                // The result callback is assigned before submit, so results from this task come
                // back to this object.
                taskInfo?.elements?.let { elements ->
                    val urls = elements.map { it.localImageEffectPath }
                    taskListener?.assignResultCallback(ComponentAutoEffectJob)
                    val aiFaceRequestParam = AiFaceRequestParam()
                    aiFaceRequestParam.images = (urls as MutableList<String>? ?: arrayListOf())
                    aiFaceRequestParam.modelIds = (
                        taskInfo!!.templateItem!!.extraObject!!.modelId?.split(
                            ","
                        ) as MutableList<String>? ?: arrayListOf<String>()
                    )
                    taskListener?.submit(aiFaceRequestParam)
                }

                // Ready is reported at once; the images reach the component later through the
                // result callbacks, where isAutoProcessing keeps setImagesToComponent from
                // reporting again.
                notifyListenerFinish()
            }else if(isTencentMV){
                isAutoProcessing = true
                val output = Const.getSaveDir(AppContext.getApplication(), true)
                val context = AppContext.getApplication()
                val aiFaceManager = AiFaceManager
                aiFaceManager.setup(context)
                // Without a template id no task is created; mvListener becomes null and the calls
                // below on it do nothing.
                mvListener = taskInfo?.templateItem?.templateId?.let {
                    val aiRequest = AiRequest().apply {
                        taskKey = (it + "_" + AppInfoManager.getInstance().getUserId())
                        resId = it
                        cacheEnabled = true
                        saveDir = output
                        userId = (AppInfoManager.getInstance().getUserId() ?: "")
                        serviceSecret = (DESUtil().getDec(BuildConfig.SIGN_KEY))
                        userLevel = UserLevelHelper.getUserLevel()
                    }
                    aiFaceManager.aigcTaskFactory().createTask(aiRequest)
                }
                taskInfo?.elements?.let { elements ->
                    val urls = elements.map { it.localImageEffectPath }
                    mvListener?.assignProgressCallback(ComponentAutoEffectJob)
                    // A request is submitted only when extraObject, mod_id and skinColor are all
                    // present; otherwise nothing is submitted, but ready is still reported.
                    if(taskInfo!!.templateItem!!.extraObject != null&&taskInfo!!.templateItem!!.extraObject!!.mod_id != null &&taskInfo!!.templateItem!!.extraObject!!.skinColor != null){
                        val aiFaceRequestParam = AiFaceRequestParam()
                        aiFaceRequestParam.images = (urls as MutableList<String>? ?: arrayListOf())
                        aiFaceRequestParam.modId = (taskInfo!!.templateItem!!.extraObject!!.mod_id!!.toInt())
                        aiFaceRequestParam.skinColor = (taskInfo!!.templateItem!!.extraObject!!.skinColor!!)
                        aiFaceRequestParam.gender = (taskInfo!!.templateItem!!.extraObject!!.gender!!)

                        mvListener?.submit(aiFaceRequestParam)
                    }
                }
                notifyListenerFinish()
            }else{
                // Plain templates load the element images into layers straight away.
                setImagesToComponent()
            }

        }

        override fun deleteCellImg(layerId: String) {
        }


        override fun clickEmptyCellToAddImg(layerId: String) {

        }

        override fun editAbleMediaLayerClicked(layerId: String) {
        }

        override fun finisSwapLayers(dragId: String, targetId: String) {
        }

        override fun startHandleEffect() {
        }

        override fun finishHandleEffect() {
        }
    }

    /**
     * 处理进度回调
     */
    interface AutoEffectListener {

        fun onComplete()

        fun onError()

        fun onProgress(progress: Int)

        fun onAigcReady()

        fun onAigcFail()

        fun onFaceDetectFail()

        fun onAigcType(aigcType: Boolean)
    }
    /**
     * Receives per-layer progress and errors from the component's async actions.
     */
    class AsyncActionCallback : AsyncActionListener {
        override fun onProgress(layerId: String, jobId: String, progress: Float) {
            // The first progress for a layer records its job id in memory and in taskInfo, then
            // persists the task; initStaticEditConfig reads taskInfo.jobIdMap back when a run
            // resumes.
            if (!jobIdMap.containsKey(layerId)) {
                jobIdMap[layerId] = jobId
                taskInfo?.jobIdMap?.let {
                    it[layerId] = jobId
                } ?: taskInfo?.apply {
                    val map = ConcurrentHashMap<String, String>()
                    map[layerId] = jobId
                    jobIdMap = map
                }
                ComponentAutoEffectJob.persistTaskInfo()
            }
            Logger.debug(TAG, "app onUpdateProgress:jobId:$jobId,progress:$progress")
            layerProgress[layerId] = progress.toInt()
            // Averages the latest value of each layer; layers at 40 and 91 give (40 + 91) / 2 = 65
            // in integer division. The map is never empty here, since the current layer was just
            // stored.
            var total = 0
            for (entry: MutableMap.MutableEntry<String, Int> in layerProgress) {
                total += entry.value
            }
            ComponentAutoEffectJob.progress = total / layerProgress.size
            listener?.onProgress(ComponentAutoEffectJob.progress)
        }


        /**
         * Only logs the error and records a tracking event; no listener call is made here.
         */
        override fun onError(layerId: String, errorCode: Int, errorMsg: String?) {
            Logger.debug(TAG, "reason:$errorCode,msg:$errorMsg")
            EventTracker.logEvent("AI_painting_error")
        }
    }
    fun setListener(listener: AutoEffectListener?) {
        ComponentAutoEffectJob.listener = listener
    }
    /**
     * Writes the current task through TaskInfo.persist, or does nothing without a task.
     */
    fun  persistTaskInfo(){
        taskInfo?.let {
            TaskInfo.persist(it)

        }
    }

    fun getTaskInfo(): TaskInfo? = taskInfo

    /**
     * Must be called before bindContainer, which returns early when no task is set.
     */
    fun setTaskInfo(data: TaskInfo) {
        taskInfo = data
    }

    /**
     * An empty result reports onError; otherwise the image becomes a new element and the
     * layer-loading flow starts. In both cases mvListener.start3 is called afterwards.
     */
    override fun onImage(effectUrl: String?, url: String) {
        super.onImage(effectUrl, url)
        val element = StaticElement()
        if(effectUrl.isNullOrEmpty()){
            listener?.onError()
        }else{
            element.localImageEffectPath = effectUrl
            taskInfo?.elements?.add(element)
            setImagesToComponent()
        }

        mvListener?.start3()
    }

    /**
     * Same flow as onImage, but it calls taskListener.start3 afterwards.
     */
    override fun onMaskAdded(effectUrl: String?, maskUrl: SwapFaceUrl) {
        super.onMaskAdded(effectUrl, maskUrl)
        val element = StaticElement()
        if(effectUrl.isNullOrEmpty()){
            listener?.onError()
        }else{
            element.localImageEffectPath = effectUrl
            taskInfo?.elements?.add(element)
            setImagesToComponent()
        }

        taskListener?.start3()
    }

    /**
     * Reports onError, then calls start3 on taskListener only.
     */
    override fun onFailure(errorCode: Int, errorMessage: String?) {
        listener?.onError()

        taskListener?.start3()
    }

    override fun onParamSaved(key: String, mediaId: String?) {
        AiFaceState.getService().saveParam(key, mediaId)
    }

    /**
     * A URL result reports onError to the listener, then calls mvListener.start3.
     */
    override fun onUrlReady(url: String) {
        listener?.onError()
        mvListener?.start3()
    }

    override fun onListsReady(srcImages: MutableList<String>?, maskImages: MutableList<String>?) {
    }

    /**
     * Delegates the upload to the AiFaceState service and returns its list.
     */
    override fun onUploadList(compressedFilePath: MutableList<String>?): MutableList<String> {
        return AiFaceState.getService().uploadCompressed(compressedFilePath)
    }

    override fun onItemsUpdated(processedImages: MutableList<String?>?, maskImages: MutableList<String?>?) {
    }

    /**
     * Reports onError, then calls start3 on mvListener only.
     */
    override fun onErrorCode(errorCode: Int, errorMessage: String?) {
        listener?.onError()
        mvListener?.start3()
    }
    /**
     * Reports onError, then calls start3 on taskListener only.
     */
    override fun onMaskFailed(maskUrl: SwapFaceUrl) {
        listener?.onError()
        taskListener?.start3()
    }
    override fun onProgressChanged(percent: Float) {
    }

}
