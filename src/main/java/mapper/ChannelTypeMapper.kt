package mapper

import com.cydelor.plutussdk.common.AdChannelType

/** Maps the channel code of the ad config to AdChannelType; unknown codes give None. */
object ChannelTypeMapper {
    fun toChannelType(value: Int): AdChannelType =
        AdChannelType.values().firstOrNull { it.value == value } ?: AdChannelType.None
}
