/*
 * Lazily yields the host activity's default ViewModel factory, so fragment ViewModels are created
 * with activity scope; this throws if the fragment is detached.
 */
package com.cydelor.home.main.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
