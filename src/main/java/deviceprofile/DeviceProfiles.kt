package deviceprofile

import app.device.DeviceInfoProvider
import app.device.DeviceUtil2

/**
 * The profile of a device that DeviceLevel ranked at [level]: its memory, CPU and GPU levels are
 * that rank; memory and core count are read from the device.
 */
open class LevelDeviceProfile(private val level: Int) : DeviceInfoProvider {
    override fun getTotalMemory(): Long = DeviceUtil2.getTotalMemoryMb().toLong()

    override fun getCoreCount(): Int = Runtime.getRuntime().availableProcessors()

    override fun getMemoryLevel(): Int = level

    override fun getCpuLevel(): Int = level

    override fun getGpuLevel(): Int = level
}

class Level1DeviceProfile : LevelDeviceProfile(1)

class Level2DeviceProfile : LevelDeviceProfile(2)

class Level3DeviceProfile : LevelDeviceProfile(3)

class Level4DeviceProfile : LevelDeviceProfile(4)
