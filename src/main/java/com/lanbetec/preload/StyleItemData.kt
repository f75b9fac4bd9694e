/*
 * Describes one style option by its name. getActionType maps that name to an ActionType, and
 * buildRequestParams turns it into the style name, extra request parameters and a flag for the
 * cloud call. effectPath holds the image produced for this style, which PreCloudEffect writes
 * after each request.
 */
package com.lanbetec.preload

import com.calnonex.component.base.component.static_edit.ActionType

class StyleItemData(
    private val styleName: String,
    private val disableGlobalDriven: Boolean = true,
    private var effectType: String? = null,
    private var modId: String? = null,
    private var effectPath: String? = null,
) {

    /**
     * Returns the style name, the extra request parameters, and a flag that is true only for
     * STYLE_TRANSFORM.
     */
    fun buildRequestParams(actionType: ActionType): Triple<String, HashMap<String, String>, Boolean> {
        // Both branches give the constructor's styleName, so the returned name always equals it,
        // whatever the action type.
        val styleName =
            if (actionType == ActionType.BARBIE ||
                actionType == ActionType.BIG_HEAD ||
                actionType == ActionType.DISNEY ||
                actionType == ActionType.NARUTO ||
                actionType == ActionType.FACE_SWAP ||
                actionType == ActionType.SIMPSON ||
                actionType == ActionType.BABYBOSS ||
                actionType == ActionType.CARICATURE ||
                actionType == ActionType.ARCANE ||
                actionType == ActionType.WHOLE_CARTOON ||
                actionType == ActionType.GAN_STYLE
            ) {
                this.styleName
            } else {
                this.styleName
            }

        val isInt = actionType == ActionType.STYLE_TRANSFORM

        val request = HashMap<String, String>()

        if (actionType == ActionType.GENDER_CHANGE ||
            actionType == ActionType.AGE_CHANGE ||
            actionType == ActionType.BARBIE ||
            actionType == ActionType.SEGMENT
        ) {
            // no extra request parameters for these types
        }
        // Only two cases add a parameter. FACE_SWAP with modId "m1" gives {mod_id=m1}, and
        // GAN_STYLE with a non-empty effectType gives {effectType=...}. Any other type, or a null
        // or empty value, gives an empty map.
        if (actionType == ActionType.AGE_CHANGE || actionType == ActionType.GENDER_CHANGE || actionType == ActionType.BARBIE) {
            // do nothing
        } else if (actionType == ActionType.FACE_SWAP && !modId.isNullOrEmpty()) {
            request["mod_id"] = modId!!
        } else if (actionType == ActionType.GAN_STYLE && !effectType.isNullOrEmpty()) {
            request["effectType"] = effectType!!
        }

        return Triple(styleName, request, isInt)

    }

    /**
     * This is false for both null and "", so an empty path set after a request counts as no
     * result.
     */
    fun hasEffectPath(): Boolean {
        return !this.effectPath.isNullOrEmpty()
    }


    fun getEffectPath(): String? {
        return effectPath
    }

    fun isNoneStyle(): Boolean {
        // The match is exact and case-sensitive, so "None" is not treated as the none style.
        return this.styleName == "none"
    }

    fun setEffectPath(effectPath: String?) {
        this.effectPath = effectPath
    }

    /**
     * Scans a fixed list and returns the first ActionType whose type string equals styleName. It
     * returns null when none match, and applyStyle then throws on its !!.
     */
    fun getActionType(): ActionType? {
        val actionTypeList = listOf(
            ActionType.SEGMENT, ActionType.FILTER, ActionType.FILTER_BUILT_IN,
            ActionType.STYLE_TRANSFORM, ActionType.BOKEH, ActionType.BLUR,
            ActionType.OUTLINE, ActionType.MULTIEXP, ActionType.BG,
            ActionType.SPLITCOLORS, ActionType.CARTOON_3D, ActionType.SKY_FILTER,
            ActionType.SEGMENT_SKY, ActionType.SEGMENT_CLOTHES, ActionType.GENDER_CHANGE,
            ActionType.AGE_CHANGE, ActionType.FACE_CARTOON_PIC, ActionType.BARBIE,
            ActionType.VIDEO_SEGMENT, ActionType.SEGMENT_FACE, ActionType.ROI_SEGMENT_FACE,
            ActionType.BIG_HEAD, ActionType.DISNEY, ActionType.NARUTO,
            ActionType.FACE_SWAP, ActionType.SIMPSON, ActionType.CARICATURE,
            ActionType.ARCANE, ActionType.BABYBOSS, ActionType.ROI_SEGMENT,
            ActionType.WHOLE_CARTOON, ActionType.GAN_STYLE
        )
        return actionTypeList.firstOrNull { styleName == it.type }
    }


}
