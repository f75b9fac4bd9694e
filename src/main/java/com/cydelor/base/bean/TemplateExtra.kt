package com.cydelor.base.bean

import java.io.Serializable

/**
 * Extra settings of a template, stored beside it (TemplateItem.extraObject) and as JSON (TemplateItem.extra).
 * The constructor order is the one the callers pass positionally.
 */
data class TemplateExtra(
    var videoRatio: String? = null,
    var fileName: String? = null,
    var resImageNum: Int = 0,
    var faceRects: String? = null,
    var category: Int = 0,
    var musicUrl: String? = null,
    var clipStart: String? = null,
    var clipEnd: String? = null,
    var textColor: String? = null,
    var aiTemplateId: String? = null,
    var prompt: String? = null,
    var negativePrompt: String? = null,
    var style: String? = null,
    var styleUrl: String? = null,
    var effect: String? = null,
    var options: String? = null,
    var aiModel: String? = null,
    var needFace: Boolean = false,
    var multiFace: Boolean? = null,
    var gender: Int? = null,
    var duration: Int? = null,
    /** The resources (fonts, ...) the template's text needs, as JSON strings of their res beans. */
    var resDep: List<String>? = null,
    /** The AI photo template's control-net model, sent with its job when set. */
    var controlNetId: String? = null,
    /** The face models of a face-slim template, comma-separated. */
    var modelId: String? = null,
    var mod_id: String? = null,
    var skinColor: String? = null,
    /** A hug video template: single true takes one picture only, frame true ends on the template's last frame. */
    var single: Boolean? = null,
    var frame: Boolean? = null,
    /** The image effect of an AI video template's first frame (0 = none). */
    var imageEffectType: Int? = null,
) : Serializable
