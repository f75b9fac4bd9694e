package com.android.library.common.billinglib.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.io.Serializable

@Parcelize
data class IapGradeStrategy(
    var token: String? = "",
    var model: Int = 1,
) : Serializable, Parcelable {
    /**
     * Computed once, on first access, and left out of Java serialization.
     */
    @delegate:Transient
    val isValid: Boolean by lazy {
        // Valid only with a non-empty token and a positive model; the defaults give model 1.
        !token.isNullOrEmpty() && model > 0
    }

    override fun toString(): String {
        return  "{" +
                 "token:" + token +","+
                 "model:" + model
    }
}
