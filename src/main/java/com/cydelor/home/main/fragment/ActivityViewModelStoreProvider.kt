/*
 * Returns the host activity's ViewModelStore, so ViewModels obtained through it are shared with
 * the activity and its other fragments.
 */
package com.cydelor.home.main.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
