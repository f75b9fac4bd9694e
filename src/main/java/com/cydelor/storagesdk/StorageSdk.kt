/*
 * Static entry point forwarding to the StorageSdkInitializer singleton: init sets up MMKV, and
 * each getStorage or getNamedStorage call returns a new Storage.
 */
package com.cydelor.storagesdk

import android.content.Context

class StorageSdk {
    companion object {

        // 初始化Storage管理类
        fun init(context: Context) {
            StorageSdkInitializer.getInstance().initialize(context)
        }

        // 生成Storage对象
        fun getStorage(): IStorage {
            return StorageSdkInitializer.getInstance().createStorage()
        }

        // 根据名称，生成Storage对象
        fun getNamedStorage(name: String): IStorage {
            return StorageSdkInitializer.getInstance().createNamedStorage(name)
        }
    }
}
