package com.cydelor.base.other

/**
 * Where a downloaded resource (a template package, a promotion's image zip) stands, as
 * ResourceStateManager records it per resource id.
 */
enum class ResourceState {
    /** The zip is being fetched. */
    DOWNLOADING,

    /** The zip is on disk and waits to be unpacked. */
    UN_ZIP,

    /** Unpacked into its folder. */
    SUCCESS,

    /** The download or the unpacking failed. */
    FAILED
}
