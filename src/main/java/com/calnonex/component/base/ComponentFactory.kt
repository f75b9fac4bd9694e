/*
 * A process-wide registry for feature components: modules hand in their implementations through
 * the setters, and other code fetches them through the single shared instance. Each component is a
 * plain var with no locking, and a later set replaces the earlier value. Cache and edit components
 * are required, so their getters throw when unset; callers check isInitialized or hasEditComponent
 * first. Player and segment start with default objects, static edit is built on demand, and the
 * stroke, multi exposure, neon, retro and sketch components have setters only.
 */
package com.calnonex.component.base

import com.calnonex.component.base.component.cache.ICacheComponent
import com.calnonex.component.base.component.edit.IEditComponent
import com.calnonex.component.base.component.multiexp.IMultiExpComponent
import com.calnonex.component.base.component.music.IMusicComponent
import com.calnonex.component.base.component.neon.INeonComponent
import com.calnonex.component.base.component.player.IPlayerComponent
import com.calnonex.component.base.component.res.IResComponent
import com.calnonex.component.base.component.segment.ISegmentComponent
import com.calnonex.component.segment.SegmentComponent
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.stroke.IStrokeComponent
import com.calnonex.component.base.component.text.IDynamicTextComponent
import com.calnonex.component.base.component.transform.ITransformComponent
import com.calnonex.component.staticedit.StaticEditComponent
import com.cydelor.slideplayer.module.player.DefaultPlayerComponent

/**
 * Holds the components that modules register. It counts as initialized once the cache component
 * is registered; before that there is no cache to clear.
 */
class ComponentFactory private constructor() {

    private var cacheComponent: ICacheComponent? = null

    fun isInitialized(): Boolean = cacheComponent != null

    /**
     * checkNotNull throws IllegalStateException with this message while no cache component is set,
     * so guard calls with isInitialized where setup may not have run.
     */
    fun getCacheComponent(): ICacheComponent =
        checkNotNull(cacheComponent) { "no cache component registered" }

    fun setCacheComponent(component: ICacheComponent) {
        cacheComponent = component
    }

    /**
     * Assigned only by buildStaticEditComponent, so it is null before the first build; each build
     * replaces the previous component, and getStaticEditComponent returns the newest one.
     */
    private var staticEditComponent: IStaticEditComponent? = null

    /** A new static edit component for one template; it stays the current one (the editor's). */
    fun buildStaticEditComponent(): IStaticEditComponent =
        StaticEditComponent().also { staticEditComponent = it }

    fun getStaticEditComponent(): IStaticEditComponent? = staticEditComponent

    /** The slide player module has no module app in the tree: its component is the default one. */
    private var playerComponent: IPlayerComponent = DefaultPlayerComponent()

    /**
     * The return type is nullable, but the field has no setter and is assigned only at
     * construction, so this returns the DefaultPlayerComponent created with the factory.
     */
    fun getPlayerComponent(): IPlayerComponent? = playerComponent

    private var transformComponent: ITransformComponent? = null

    fun getTransformComponent(): ITransformComponent? = transformComponent

    /**
     * Passing null removes the registration, and getTransformComponent then returns null; the same
     * holds for the other nullable setters.
     */
    fun setTransformComponent(component: ITransformComponent?) {
        transformComponent = component
    }

    private var musicComponent: IMusicComponent? = null

    fun getMusicComponent(): IMusicComponent? = musicComponent

    fun setMusicComponent(component: IMusicComponent?) {
        musicComponent = component
    }

    private var resComponent: IResComponent? = null

    fun getResComponent(): IResComponent? = resComponent

    fun setResComponent(component: IResComponent?) {
        resComponent = component
    }

    private var editComponent: IEditComponent? = null

    fun hasEditComponent(): Boolean = editComponent != null

    /**
     * Throws IllegalStateException when nothing was registered, and also after
     * setEditComponent(null); hasEditComponent tells callers beforehand.
     */
    fun getEditComponent(): IEditComponent = checkNotNull(editComponent) { "no edit component registered" }

    fun setEditComponent(component: IEditComponent?) {
        editComponent = component
    }

    /** The segment module has no module app in the tree: its component is the default one. */
    private var segmentComponent: ISegmentComponent? = SegmentComponent()

    /**
     * There is no setter, so this returns the SegmentComponent created with the factory.
     */
    fun getSegmentComponent(): ISegmentComponent? = segmentComponent

    private var dynamicTextComponent: IDynamicTextComponent? = null

    fun getDynamicTextComponent(): IDynamicTextComponent? = dynamicTextComponent

    fun setDynamicTextComponent(component: IDynamicTextComponent?) {
        dynamicTextComponent = component
    }

    /** The effect modules' components (stroke, multi exposure, neon, retro, sketch), as the modules register them. */
    private var strokeComponent: IStrokeComponent? = null
    private var multiExpComponent: IMultiExpComponent? = null
    private var neonComponent: INeonComponent? = null
    private var retroComponent: IBaseComponent? = null
    private var sketchComponent: IBaseComponent? = null

    fun setStrokeComponent(component: IStrokeComponent?) {
        strokeComponent = component
    }

    fun setMultiExpComponent(component: IMultiExpComponent?) {
        multiExpComponent = component
    }

    fun setNeonComponent(component: INeonComponent?) {
        neonComponent = component
    }

    fun setRetroComponent(component: IBaseComponent?) {
        retroComponent = component
    }

    fun setSketchComponent(component: IBaseComponent?) {
        sketchComponent = component
    }

    /**
     * instance is created eagerly when the companion initializes. getInstance and get return that
     * same object, and JvmField and JvmStatic let Java callers reach all three without naming the
     * Companion.
     */
    companion object {
        @JvmField
        val instance = ComponentFactory()

        @JvmStatic
        fun getInstance(): ComponentFactory = instance

        @JvmStatic
        fun get(): ComponentFactory = instance
    }
}
