package com.cydelor.base.bean

/**
 * One track of the cloud music library (the content server's resource list of type 3): its group,
 * its package zip and, once the package is unpacked, the folder that holds its audio file.
 * lockType 1 marks a track that a non-VIP user unlocks with a rewarded ad.
 */
class MusicCateBean : Cloneable {
    var id: String? = null
    var name: String? = null
    var defaultGroupName: String? = null
    var iconUrl: String? = null
    var fileName: String? = null
    var packageUrl: String? = null
    var subscriptType: Int = 0
    var priority: Int = 0
    var lockType: Int = 0
    var rootPath: String? = null

    public override fun clone(): Any = super.clone()
}
