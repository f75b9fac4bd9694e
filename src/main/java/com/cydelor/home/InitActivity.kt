/*
 * Entry activity that installs the splash screen, inflates its layout and immediately routes to
 * the /home/splash screen.
 */
package com.cydelor.home

import android.os.Bundle
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.databinding.DataBindingUtil
import homebinding.HomeInitLayoutBinding
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.util.RouteNavigator
import app.billing.BlockKeyProvider

class InitActivity : BaseEditActivity(), BlockKeyProvider {

    private lateinit var binding: HomeInitLayoutBinding

    /**
     * Returns this screen's route path as its BlockKeyProvider key.
     */
    override fun getKey(): String {
        return "/home/init"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen must run before super.onCreate so the splash theme is swapped in
        // before the window is set up.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, HomeBindingIds.initLayout)
        val cardBuilder = ArouterHolder.getInstance().build("/home/splash")
        RouteNavigator.navigate(cardBuilder, this, true)
    }
}
