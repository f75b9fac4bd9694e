package com.cydelor.faceanimtool.encoder

/**
 * Where the save watermark goes: the icon's name and its rectangle inside a frame of
 * frameWidth x frameHeight (the frame the position was worked out in, not the source pixels).
 */
class WatermarkParam {
    var identifier: String? = null
        private set
    var left = 0
        private set
    var top = 0
        private set
    var width = 0
        private set
    var height = 0
        private set
    var frameWidth = 0
        private set
    var frameHeight = 0
        private set

    fun setIdentifier(name: String) {
        identifier = name
    }

    fun setRectInfo(left: Int, top: Int, width: Int, height: Int, frameWidth: Int, frameHeight: Int) {
        this.left = left
        this.top = top
        this.width = width
        this.height = height
        this.frameWidth = frameWidth
        this.frameHeight = frameHeight
    }
}
