package com.calnonex.component.base.component.res

import android.content.Context
import android.util.Pair
import com.calnonex.component.base.component.res.news.Category

/** The resource component: remote and local resources (fonts, music, stickers) by type and name. */
interface IResComponent {
    val config: IResConfig?
    fun init(context: Context, host: String)
    fun init(context: Context, host: String, config: IResConfig)
    fun getRemoteResPath(context: Context, resTypeId: Int, resName: String): String?
    fun getRemoteFontPath(context: Context, resTypeId: Int, fontName: String): String?
    fun getRemoteResGroupList(context: Context, resType: Int, pageSize: Int, country: String, onFailed: ((String) -> Unit)?, onSuccess: ((List<ResourceGroup>) -> Unit)?)
    fun getRemoteResGroupList(resTypeId: Int): List<String>?
    fun getRemoteResCategoryGroupList(context: Context, resType: Int, pageSize: Int, onFailed: ((String) -> Unit)?, onSuccess: ((List<Category>) -> Unit)?)
    fun getRemoteResGroupList(context: Context, resTypeIds: ArrayList<Int>, pageSize: Int, country: String, onFailed: ((String) -> Unit)?, onSuccess: ((List<ResourceGroup>) -> Unit)?)
    fun getLocalResource(resTypeId: Int, resName: String): LocalResource?
    fun registerLocalResource(context: Context, resourceType: Int, rootPath: String)
    fun getLocalResPath(context: Context, resTypeId: Int, resName: String): String?
    fun getLocalResGroupJsonPath(resTypeId: Int, fileName: String): String
    fun setLocalRootPath(rootPath: String)
    fun getLocalResourceList(resTypeId: Int): List<LocalResource>
    fun isUpdateRes(context: Context, downloadUrl: String, resTypeId: Int, resName: String): Boolean
    fun requestRemoteRes(context: Context, resName: String, resourceType: Int, resourceId: Int, downloadPath: String?, callback: IDownloadCallback?)
    fun setDownloadRootPath(rootPath: String)
    /** Downloads the named resources (name to type and URL) and reports each one's state at the end. */
    fun requestMultieRemoteRes(context: Context, resourceType: Int, resourceMap: Map<String, Pair<Int, String>>, callback: IMultiDownloadCallback?)
    fun downloadRes(url: String, context: Context, resName: String, resourceType: Int, callback: IDownloadCallback?)
    fun downloadResLimited(url: String, context: Context, resName: String, resourceType: Int, callback: IDownloadCallback?)
}

/** The component's settings (no caller reads a member yet). */
interface IResConfig

/** One resource's download. */
interface IDownloadCallback {
    fun onFail(state: ResourceDownloadState, message: String)
}

/** A batch download: its start, each resource's progress and every resource's end state. */
interface IMultiDownloadCallback {
    fun onStart()
    fun onFinish(list: MutableList<ResourceState>?)
    fun onProgress(resName: String, progress: Int)
}

enum class ResourceDownloadState { ZIP_SUCCESS, PARAMS_ERROR, NETWORK_ERROR, RESOURCE_NOT_EXIST }

/** A resource's end state in a batch download. */
class ResourceState(val resName: String, val state: ResourceDownloadState)

/** A resource installed on the device. */
class LocalResource(val resName: String, val path: String)

/** One entry of a server resource group. */
class Resource(
    val resShowName: String? = null,
    val v1PreviewUrl: String? = null,
    val packageUrl: String? = null,
    val chargeLevel: Int = 0,
)

/** A server resource group and its resources. */
class ResourceGroup(val resourceList: List<Resource> = emptyList())
