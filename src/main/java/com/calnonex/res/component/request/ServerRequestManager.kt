package com.calnonex.res.component.request

import android.content.Context
import com.cydelor.base.bean.BaseResponse
import com.cydelor.base.net.NetHelper
import com.cydelor.common.utils.DeviceUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The resource module's requests to the resource server ([ResourceApi]) on the content server's
 * host. The app is named by its package, the user by the device's country.
 */
class ServerRequestManager private constructor() {

    private val api: ResourceApi? by lazy {
        NetHelper.baseUrl()?.let {
            Retrofit.Builder().baseUrl("$it/").addConverterFactory(GsonConverterFactory.create()).build()
                .create(ResourceApi::class.java)
        }
    }

    /**
     * Asks for the download URL of resource [resName] of type [resTypeId]: success gets the URL
     * (null or empty when the server has none), fail the error.
     */
    fun requestResDownloadUrl(
        context: Context, resTypeId: Int, resName: String, packageLevel: Int,
        fail: (String?) -> Unit, success: (String?) -> Unit
    ) {
        val service = api ?: return fail("no host")
        service.downloadResource(
            context.packageName, DeviceUtil.getCountryCode(), "android", resName, resTypeId,
            true, packageLevel, true
        ).enqueue(object : Callback<BaseResponse<String>> {
            override fun onResponse(call: Call<BaseResponse<String>>, response: Response<BaseResponse<String>>) {
                val body = response.body()
                if (body == null || !body.isSuccess()) fail(body?.message ?: response.message()) else success(body.data)
            }

            override fun onFailure(call: Call<BaseResponse<String>>, t: Throwable) {
                fail(t.message)
            }
        })
    }

    companion object {
        private val instance = ServerRequestManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
