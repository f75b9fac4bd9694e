/*
 * Describes one edit action parsed from JSON and carried between Android components as a
 * Parcelable. writeToParcel and createFromParcel must handle the same fields in the same order.
 * getActionType sorts the raw type string into one of the app's ActionType categories, and
 * isAigcType adds a cloud-algorithm case to the cutout category.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable
import com.calnonex.component.base.component.static_edit.ActionType
import com.google.gson.annotations.SerializedName

data class ActionsItem(
    @SerializedName("type")
    val type: String,
    @SerializedName("modId")
    val modId: String? = null,
    @SerializedName("style")
    val style: String? = null,
    @SerializedName("synchronize")
    val synchronize: Boolean? = null,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(modId)
        parcel.writeString(style)
        // A leading 1 marks a present value, a lone 0 marks null
        parcel.writeInt(synchronize?.let {
            // This inner write runs while the let argument is being evaluated, so it lands before
            // the outer writeInt. true writes 1,1, false writes 1,0 and null writes only 0.
            parcel.writeInt(1)
            if (it) 1 else 0
        } ?: 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Checks are tried in this order and the first match wins, so a type found in several lists
     * counts as the earliest category.
     */
    fun getActionType(): ActionType {
        return when {
            actionTypeSkyList.contains(type) -> {
                ActionType.SKY
            }
            actionTypeFaceList.contains(type) -> {
                ActionType.FACE
            }
            actionTypeBodyList.contains(type) -> {
                ActionType.BODY
            }
            actionTypeCutOutList.contains(type) || isAigcType() -> {
                ActionType.CUTOUT
            }
            else -> {
                ActionType.NONE
            }
        }
    }

    fun isAigcType(): Boolean {
        return isAigcType(this.type, this.style)
    }

    /**
     * The result is true only for the CLOUDALGO type with style exactly "aiGenerate".
     */
    private fun isAigcType(type: String?, style: String?): Boolean {
        return com.calnonex.component.base.component.static_edit.ActionType.CLOUDALGO.type == type &&
            !style.isNullOrEmpty() && style == "aiGenerate"
    }

    companion object CREATOR : Parcelable.Creator<ActionsItem> {
        override fun createFromParcel(parcel: Parcel): ActionsItem {
            // Reading mirrors the write order. A first int of 0 means synchronize is null, and any
            // other value means a second int holding the flag follows.
            return ActionsItem(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ActionsItem?> {
            return arrayOfNulls(size)
        }
    }
}
