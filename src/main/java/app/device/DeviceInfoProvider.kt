/*
 * Exposes a device profile's total memory, core count, and memory, CPU and GPU levels.
 */
package app.device

interface DeviceInfoProvider {
    fun getTotalMemory(): Long

    fun getCoreCount(): Int

    fun getMemoryLevel(): Int

    fun getCpuLevel(): Int

    fun getGpuLevel(): Int
}
