package mapper

import com.cydelor.plutussdk.common.AdType

/** Maps the ad type name of the ad config to AdType; unknown names give AdType.NONE. */
object AdTypeMapper {
    fun toAdType(value: String?): AdType =
        AdType.values().firstOrNull { it.value.equals(value, ignoreCase = true) || it.name.equals(value, ignoreCase = true) }
            ?: AdType.NONE
}
