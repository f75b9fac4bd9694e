/*
 * Open image-gallery base that adds nothing to GalleryBase; GalleryFaceMultiHelper extends it.
 */
package com.lanbetec.opt

open class GalleryImageBase : GalleryBase() {
    companion object
}
