/*
 * Supplies creation extras for activity-scoped ViewModels. It uses the caller's producer result
 * when one exists and otherwise falls back to the host activity's default extras.
 */
package com.cydelor.home.main.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityCreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val fragment: Fragment
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // The fallback also applies when a producer exists but returns null. requireActivity
        // throws if the fragment is not attached.
        return extrasProducer?.invoke()
            ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
