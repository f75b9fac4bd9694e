package com.cydelor.base.dialog

import android.app.Dialog

/**
 * Dialog stub whose dismiss always throws.
 */
class PlaceholderDialog protected constructor() : Dialog(null) {

    /**
     * Every dismiss call ends in NullPointerException, including calls from the framework.
     */
    override fun dismiss() {
        throw NullPointerException()
    }

}
