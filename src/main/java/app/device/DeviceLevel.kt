/*
 * Classifies the device into a level from its primary ABI and total RAM, and forwards hardware
 * queries to the profile registered for that level. detectDeviceLevel must run before the getters
 * return data. Until then deviceLevel stays 0, and levels 0 and 5 have no profile, so every getter
 * returns null. The ABI is read when the object initialises, so is32BitAbi works without
 * detection.
 */
package app.device

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import deviceprofile.Level1DeviceProfile
import deviceprofile.Level2DeviceProfile
import deviceprofile.Level3DeviceProfile
import deviceprofile.Level4DeviceProfile

object DeviceLevel {
    /**
     * Holds profiles for levels 1 to 4 only; a capacity of 4 with load factor 1 holds them without
     * a resize.
     */
    private val levelProviders = HashMap<Int, DeviceInfoProvider>(4, 1f)

    private var deviceLevel = 0
    private var totalMemoryGb = 0L
    private var cpuAbi = ""

    init {
        levelProviders[1] = Level1DeviceProfile()
        levelProviders[2] = Level2DeviceProfile()
        levelProviders[3] = Level3DeviceProfile()
        levelProviders[4] = Level4DeviceProfile()
        cpuAbi = Build.SUPPORTED_ABIS[0]
    }

    @JvmStatic
    fun getDeviceLevel(): Int {
        return deviceLevel
    }

    @JvmStatic
    fun getTotalMemory(): Long? {
        val provider = levelProviders[deviceLevel]
        return provider?.getTotalMemory()
    }

    @JvmStatic
    fun getGpuLevel(): Int? {
        val provider = levelProviders[deviceLevel]
        return provider?.getGpuLevel()
    }

    @JvmStatic
    fun getCpuLevel(): Int? {
        val provider = levelProviders[deviceLevel]
        return provider?.getCpuLevel()
    }

    @JvmStatic
    fun getMemoryLevel(): Int? {
        val provider = levelProviders[deviceLevel]
        return provider?.getMemoryLevel()
    }

    @JvmStatic
    fun getCoreCount(): Int? {
        val provider = levelProviders[deviceLevel]
        return provider?.getCoreCount()
    }

    /**
     * 检测设备等级
     * 32位设备按内存(GB+1)分为1~4级，64位设备为5
     * @param context 上下文
     */
    @JvmStatic
    fun detectDeviceLevel(context: Context) {
        val am: ActivityManager? = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        val mi = ActivityManager.MemoryInfo()
        am!!.getMemoryInfo(mi)
        // Integer division floors to whole GiB: 3.7 GiB of RAM gives 3, and 3 + 1 = 4 selects
        // level 4. On a 32-bit ABI, floored GiB of 0, 1 and 2 give levels 1, 2 and 3, and 3 or
        // more gives 4. A 64-bit ABI gives 5 whatever the memory.
        totalMemoryGb = mi.totalMem / (1024 * 1024 * 1024)
        val finalDetectedLevel = when {
            cpuAbi.contains("v8a") || cpuAbi.contains("x86_64") -> 5
            (totalMemoryGb + 1) >= 4 -> 4
            (totalMemoryGb + 1) >= 3 -> 3
            (totalMemoryGb + 1) < 2 -> 1
            else -> 2
        }
        deviceLevel = finalDetectedLevel
    }

    @JvmStatic
    fun is32BitAbi(): Boolean {
        return !(cpuAbi.contains("v8a") || cpuAbi.contains("x86_64"))
    }
}
