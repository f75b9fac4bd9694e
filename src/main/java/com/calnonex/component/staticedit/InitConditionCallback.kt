/*
 * Receives text layers, appends them to the outer component's layout, and binds the view's
 * condition on the main thread. The bind uses the layout, the text map from textInfoStore and the
 * config's canDel flag. Afterwards it tells the outer callback that the condition is ready.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.ComposeBean
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.staticedit.bean.Layer

import kotlin.jvm.internal.Lambda

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class InitConditionCallback(
    private val outer: StaticEditComponent,
    private val storyConfig: IStoryConfig,
    private val composeBean: ComposeBean,
    private val staticEditConfig: IStaticEditConfig,
) : Lambda<Unit>(1), (MutableList<Layer>) -> Unit {

    override fun invoke(textLayerList: MutableList<Layer>) {
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                // Appending before the bind means the view gets a layout that already holds the
                // text layers. A null layout skips the append.
                outer.getLayout()?.layers?.addAll(textLayerList)
                val textMap = outer.textInfoStore.getTextMap()
                outer.view?.bindCondition(
                    storyConfig,
                    outer.getLayout(),
                    composeBean,
                    textMap,
                    staticEditConfig.canDel
                )
                outer.callback?.conditionReady()
            }
        }
    }
}
