/*
 * Implements the resource interface so that every query answers with nothing and every request
 * does nothing: path lookups return null, list queries return null or an empty list, the group
 * JSON path is an empty string and the update check is false. No state is kept, so init,
 * setLocalRootPath, setDownloadRootPath and registerLocalResource have no effect on later lookups
 * and may be called in any order or not at all. Callers must handle null paths and empty lists,
 * and must not wait on any callback, since onFailed, onSuccess and the download callbacks are
 * never invoked.
 */
package noop.component

import android.content.Context
import android.util.Pair
import com.calnonex.component.base.component.res.IDownloadCallback
import com.calnonex.component.base.component.res.IMultiDownloadCallback
import com.calnonex.component.base.component.res.IResComponent
import com.calnonex.component.base.component.res.IResConfig
import com.calnonex.component.base.component.res.LocalResource
import com.calnonex.component.base.component.res.ResourceGroup
import com.calnonex.component.base.component.res.news.Category

/**
 * 资源组件 No-Op 实现
 */
class NoOpResComponent : IResComponent {

    /**
     * Always null, even after init is given a config, because the getter reads no stored value.
     */
    override val config: IResConfig?
        get() = null

    override fun init(context: Context, host: String) { }

    override fun init(context: Context, host: String, config: IResConfig) { }

    override fun getRemoteResPath(context: Context, resTypeId: Int, resName: String): String? = null

    override fun getRemoteFontPath(context: Context, resTypeId: Int, fontName: String): String? = null

    /**
     * Neither onFailed nor onSuccess is ever called, so code waiting for either one gets no
     * answer.
     */
    override fun getRemoteResGroupList(context: Context, resType: Int, pageSize: Int, country: String, onFailed: ((String) -> Unit)?, onSuccess: ((List<ResourceGroup>) -> Unit)?) { }

    override fun getRemoteResGroupList(resTypeId: Int): List<String>? = null

    override fun getRemoteResCategoryGroupList(context: Context, resType: Int, pageSize: Int, onFailed: ((String) -> Unit)?, onSuccess: ((List<Category>) -> Unit)?) { }

    override fun getRemoteResGroupList(context: Context, resTypeIds: ArrayList<Int>, pageSize: Int, country: String, onFailed: ((String) -> Unit)?, onSuccess: ((List<ResourceGroup>) -> Unit)?) { }

    override fun getLocalResource(resTypeId: Int, resName: String): LocalResource? = null

    override fun registerLocalResource(context: Context, resourceType: Int, rootPath: String) { }

    override fun getLocalResPath(context: Context, resTypeId: Int, resName: String): String? = null

    /**
     * The return type is non-null, so an empty string is given here where the other path lookups
     * give null.
     */
    override fun getLocalResGroupJsonPath(resTypeId: Int, fileName: String): String = ""

    override fun setLocalRootPath(rootPath: String) { }

    /**
     * A new empty ArrayList is built on each call, so no list is shared between calls.
     */
    override fun getLocalResourceList(resTypeId: Int): List<LocalResource> = ArrayList()

    /**
     * False for every URL, type and name.
     */
    override fun isUpdateRes(context: Context, downloadUrl: String, resTypeId: Int, resName: String): Boolean = false

    /**
     * callback may be null and is ignored either way; nothing is written to downloadPath.
     */
    override fun requestRemoteRes(context: Context, resName: String, resourceType: Int, resourceId: Int, downloadPath: String?, callback: IDownloadCallback?) { }

    override fun setDownloadRootPath(rootPath: String) { }

    override fun requestMultieRemoteRes(context: Context, resourceType: Int, resourceMap: Map<String, Pair<Int, String>>, callback: IMultiDownloadCallback?) { }

    override fun downloadRes(url: String, context: Context, resName: String, resourceType: Int, callback: IDownloadCallback?) { }

    override fun downloadResLimited(url: String, context: Context, resName: String, resourceType: Int, callback: IDownloadCallback?) { }
}
