/*
 * Estimates device capability and reports device facts. getDeviceLevel combines a memory rank, a
 * screen-density rank and a screen-width rank into a level of 0, 1 or 2. It caches that level for
 * the process together with a text summary that getDeviceLevelInfo returns. getVideoSuffix and
 * AppUtil's resolution helpers build on that level. Total RAM comes from the first line of
 * /proc/meminfo and is cached after the first successful read.
 */
package app.device

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.cydelor.common.utils.DensityUtils
import com.cydelor.common.utils.Logger
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.util.regex.Pattern

object DeviceUtil2 {
    /**
     * 0 means not yet read. A failed read leaves it at 0, so the next call tries again.
     */
    private var cachedMemoryMb = 0
    /**
     * Stays at -1 until the first getDeviceLevel call; after that, any value of 0 or more is kept
     * for the rest of the process.
     */
    private var cachedDeviceLevel = -1 // 用于缓存设备等级
    private var cachedDeviceLevelInfo = "" // 用于缓存设备等级信息

    /**
     * 获取版本号
     * @param context 上下文
     * @return 版本号
     */
    fun getVersionCode(context: Context): String {
        val pm: PackageManager = context.packageManager
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = pm.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return packageInfo!!.versionCode.toString() + ""
    }

    /**
     * 获取CPU硬件信息
     * @return CPU硬件信息
     */
    fun getCpuHardware(): String? {
        try {
            BufferedReader(FileReader("/proc/cpuinfo")).use { bufferedReader ->
                while (true) {
                    val readLine = bufferedReader.readLine() ?: return null
                    // Splits at the first colon that is followed by whitespace, so "Hardware\t:
                    // abc" gives the key and the text after it. The first line with a part
                    // containing Hardware wins. End of file or an IOException gives null.
                    val split = readLine.split(":\\s+".toRegex(), 2).toTypedArray()
                    for (i in split.indices) {
                        if (split[i].contains("Hardware")) {
                            return split[i + 1]
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取设备信息
     * @param context 上下文
     * @return 设备信息
     */
    fun getDeviceBean(context: Context): DeviceBean {
        val deviceBean = DeviceBean()
        deviceBean.resolution = "${DensityUtils.getScreenWidth(context)}*${DensityUtils.getScreenHeight(context)}"
        deviceBean.memory = getTotalMemoryMb()
        deviceBean.model = Build.BRAND + "_" + Build.MODEL
        deviceBean.osVersion = "" + Build.VERSION.SDK_INT
        deviceBean.platform = 1
        deviceBean.versionCode = getVersionCode(context)
        Log.e("DeviceUtil", "device bean = $deviceBean")
        return deviceBean
    }

    /**
     * 根据屏幕分辨率和内存获取设备等级
     * @return 设备等级
     */
    private fun computeLegacyRankLevel(context: Context?): Int {
        val widthPixels = DensityUtils.getScreenWidth(context)
        val heightPixels = DensityUtils.getScreenHeight(context)
        // A width above 720 px ranks 2, below 720 ranks 0 and exactly 720 ranks 1. The rank drops
        // one step when total RAM in MB is below width*height*1.5/1024. For 1080x2400 that bar is
        // 3796.875, so 3800 MB keeps rank 2 and 3500 MB drops to 1.
        var level = when {
            widthPixels > 720 -> 2
            widthPixels < 720 -> 0
            else -> 1
        }
        val scaleredefault = (widthPixels * heightPixels * 1.5 / 1024)
        if (getTotalMemoryMb() < scaleredefault && level > 0) {
            level--
        }
        return level
    }

    /**
     * 获取设备等级信息
     * @return 设备等级信息
     */
    fun getDeviceLevelInfo(): String {
        return cachedDeviceLevelInfo
    }

    /**
     * 获取总内存
     * @return 总内存
     */
    fun getTotalMemoryMb(): Int {
        if (cachedMemoryMb > 0) {
            return cachedMemoryMb
        }
        var line: String? = null
        try {
            val fileReader = FileReader("/proc/meminfo")
            val bufferedReader = BufferedReader(fileReader, 8192)
            line = bufferedReader.readLine()
            bufferedReader.close()
        } catch (e: IOException) {
        }

        // The first meminfo line is the MemTotal line in kB. Stripping every non-digit turns
        // "MemTotal:  3891234 kB" into "3891234", and dividing by 1024 gives 3800 MB.
        if (line != null) {
            val p = Pattern.compile("[^0-9]")
            val m = p.matcher(line)
            line = m.replaceAll("")
            // 去掉首尾空白字符
            var startIndex = 0
            var endIndex = line.length - 1
            var startFound = 0
            // Trims characters at or below space from both ends before parsing.
            while (startIndex <= endIndex) {
                val ch = if (startFound == 0) line[startIndex] else line[endIndex]

                if (startFound == 0) {
                    if (ch <= ' ') {
                        startIndex++
                    } else {
                        startFound = 1
                    }
                } else if (ch > ' ') {
                    break
                } else {
                    endIndex--
                }
            }
            cachedMemoryMb = line.subSequence(startIndex, endIndex + 1).toString().toInt() / 1024
            return cachedMemoryMb
        }
        // If the file cannot be read, 2048 is returned and nothing is cached.
        return 2048
    }

    /**
     * 获取设备等级
     * @param context 上下文
     * @return 设备等级
     */
    fun getDeviceLevel(context: Context?): Int {
        if (cachedDeviceLevel >= 0) {
            Logger.verboseFormat("DeviceUtil", "Current deviceLevel: $cachedDeviceLevel ")
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && !DeviceLevel.is32BitAbi()) {
            // RAM below 3072 MB ranks 0, 3072 to 4096 MB ranks 1, and anything above ranks 2.
            val memmoryLevel = if (getTotalMemoryMb() < 3072) {
                0
            } else if (getTotalMemoryMb() in 3072..4096) {
                1
            } else {
                2
            }
            val dm = context?.resources?.displayMetrics
            // A density below 2 ranks 0, below 3 ranks 1, otherwise 2. A null context ranks 0.
            val dmLevel = if (dm != null) {
                val density = dm.density
                if (density < 2.0f) {
                    0
                } else if (density < 3.0f) {
                    1
                } else {
                    2
                }
            } else
                0
            val res2021Level = computeLegacyRankLevel(context)
            // 取三项等级的中位数
            val deviceLevels = arrayOf(memmoryLevel, dmLevel, res2021Level)
            deviceLevels.sort()
            // Taking the middle of the three sorted ranks gives their median. For example, memory
            // 2, density 1 and width 2 sort to [1, 2, 2] and yield 2.
            cachedDeviceLevel = deviceLevels[1]
            // Devices with 2048 MB or less are forced to 0 whatever the median; this includes a
            // failed meminfo read, which reports 2048.
            if (getTotalMemoryMb() <= 2048) {
                cachedDeviceLevel = 0
            }
            cachedDeviceLevelInfo =
                "memoryLevel=$memmoryLevel, dmLevel=$dmLevel,oldRankLevel=$res2021Level"
            Logger.verboseFormat("DeviceUtil", cachedDeviceLevelInfo)
            Logger.verboseFormat("DeviceUtil", "Current deviceLevel:$cachedDeviceLevel")
        } else {
            cachedDeviceLevel = 0
            Logger.verboseFormat(
                "DeviceUtil",
                "Current deviceLevel: 0 isArmeabi-v7a:" + DeviceLevel.is32BitAbi()
            )
            cachedDeviceLevelInfo =
                "isArmeabi-v7a:" + DeviceLevel.is32BitAbi() + "，memoryInfo ： " + getTotalMemoryMb()
        }
        return cachedDeviceLevel
    }

    /**
     * 获取视频文件后缀
     * @param context 上下文
     * @return 视频文件后缀
     */
    fun getVideoSuffix(context: Context): String {
        val deviceLevel = getDeviceLevel(context)
        // Levels 1 and 2 use no suffix, while level 0 uses the _540p.mp4 variant.
        return if (deviceLevel == 1 || deviceLevel == 2) {
            ""
        } else {
            "_540p.mp4"
        }
    }
}
