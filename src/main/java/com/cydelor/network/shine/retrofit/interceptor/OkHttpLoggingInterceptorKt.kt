/*
 * Reads and sets the JVM proxy system properties. setProxy parses a "host:port:package" string.
 * ensureSettingSystemProxy gets that string from a property whose name is decrypted at runtime.
 * getProxy builds an HTTP Proxy from the same properties. isUsingProxy decides whether proxied
 * traffic for this package should be logged, and turns on logging when it should.
 */
@file:JvmName("OkHttpLoggingInterceptorKt")

package com.cydelor.network.shine.retrofit.interceptor

import com.cydelor.network.shine.ShineKit
import com.cydelor.network.shine.cipher.symmetric.AESUtil
import com.cydelor.network.shine.utils.PoProperties
import com.cydelor.network.shine.utils.ShineLog
import java.net.InetSocketAddress
import java.net.Proxy

fun isUsingProxy(): Boolean {
    val proxyHost = System.getProperty("http.proxyHost")
    val proxyPort = System.getProperty("http.proxyPort")
    // When logging is already on, the configured package name is used; otherwise the package name
    // comes from the property written by setProxy.
    val packageName = if (ShineKit.options.logEnable) ShineKit.options.packageName else null
    val usefulPackage = packageName ?: System.getProperty("nw_package_name")
    ShineLog.i(msg = "proxyHost = $proxyHost, proxyPort = $proxyPort, usefulPackage = $usefulPackage")
    // Host and port only need to be non-null here. The package must equal
    // ShineKit.options.packageName.
    val usingSystemProxy = (proxyHost != null && proxyPort != null
            && usefulPackage == ShineKit.options.packageName)
    if (usingSystemProxy) {
        // Enables logging globally, so later calls take the fast path in the logging interceptor.
        ShineKit.options.logEnable = true
    }
    return usingSystemProxy
}


fun getProxy(): Proxy? {
    val proxyHost = System.getProperty("http.proxyHost")
    val proxyPort = System.getProperty("http.proxyPort")
    ShineLog.i(msg = "proxyHost = $proxyHost, proxyPort = $proxyPort")
    // Empty strings count as absent. toInt throws NumberFormatException if the port is not
    // numeric.
    if (!proxyHost.isNullOrEmpty() && !proxyPort.isNullOrEmpty()) {
        return Proxy(
            Proxy.Type.HTTP,
            InetSocketAddress(proxyHost, proxyPort.toInt())
        )
    }
    return null
}

/**
 * Expects "host:port:packageName"; anything else clears the package name property.
 */
fun setProxy(proxy: String)  {
    // Invalid input clears only the package name; the host and port properties keep any earlier
    // values.
    if (proxy.isEmpty()) {
        System.clearProperty("nw_package_name")
        return
    }
    val split = proxy.split(":")
    // For example, "h:8888:pkg" sets three properties. A host that contains colons yields more
    // than three parts and is rejected.
    if (split.size != 3) {
        System.clearProperty("nw_package_name")
        return
    }
    System.setProperty("http.proxyHost", split[0])
    System.setProperty("http.proxyPort", split[1])
    System.setProperty("nw_package_name", split[2])
}


fun ensureSettingSystemProxy(){
    try {
        val encKey = "5dPfq#wL1tT3Gx67"
        val contentKeyEnc = "JAJI8wBdlWXc5il2K3TrVz6hOnqtaCH3scBMyzv4kurBNLWlHCmg/Zz+yuu9ftGSt24J6ETYwOzxxdrG9DWxUMttGZTxqmZnQ60vHInwsvk="
        // The property name is decrypted at runtime, and its value is then passed to setProxy.
        val propertyKey = AESUtil.aesDec(contentKeyEnc, encKey, 3)
        val valueProperty = PoProperties.get(propertyKey)
        setProxy(valueProperty)
        ShineLog.i(msg = "RetrofitManager#ensureSettingSystemProxy() \npropertyKey = $propertyKey\nvalueProperty = $valueProperty")
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
