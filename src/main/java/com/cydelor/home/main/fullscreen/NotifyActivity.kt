/*
 * Shows a fullscreen notification screen whose inner area opens the home screen and whose
 * surrounding area closes it. A touch listener on the root layout compares each touch's screen
 * position with the inner layout's visible bounds. A click listener on the inner layout logs the
 * click, starts the home activity and finishes this one.
 */
package com.cydelor.home.main.fullscreen

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import app.tracking2.EventTracker
import com.cydelor.base.BaseEditActivity
import com.cydelor.common.utils.Logger
import com.cydelor.home.main.AiPhotoHomeActivity
import viewbinding.ActivityNotifyBinding

class NotifyActivity : BaseEditActivity() {
    private lateinit var binding: ActivityNotifyBinding

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNotifyBinding.inflate(layoutInflater)
        setContentView(binding.rootLayout)
        // Portrait is locked on every Android version except 8.0 and 8.1 (API 26 and 27); on those
        // two versions no orientation is requested here.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        EventTracker.logEvent("fullscreen_information_show")

        // 设置 root Activity 层的点击监听
        binding.rootLayout.setOnTouchListener(View.OnTouchListener { v, event ->
            return@OnTouchListener handleOutsideTouch(v, event)
        })

        // main 区域的点击事件：跳转主页
        binding.mainLayout.setOnClickListener(View.OnClickListener { v -> navigateToHome(v) })
    }

    /**
     * The rect and the raw coordinates are both in screen space, so they can be compared directly.
     * The action is not checked, so the first event outside the inner layout, normally
     * ACTION_DOWN, already finishes the activity.
     */
    private fun handleOutsideTouch(v: View, event: MotionEvent): Boolean {
        val rect = Rect()
        binding.mainLayout.getGlobalVisibleRect(rect)

        // 检查是否点击在 main 区域外
        if (!rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
            // 点击 main 区域之外，关闭当前页面
            Logger.debug("全屏通知", "点击区域在 main 外，关闭页面")
            finish() // 关闭当前 Activity
            return true // 消费事件，不再继续传播
        } else {
            // 点击 main 区域内，不做处理
            Logger.debug("全屏通知", "点击区域在 main 内，不关闭页面")
            return false // 不消费事件，允许事件继续传播到目标 View
        }
    }

    private fun navigateToHome(v: View) {
        EventTracker.logEvent("fullscreen_information_click")
        Logger.debug("全屏通知", "已跳转到主页")
        val intent = Intent(this, AiPhotoHomeActivity::class.java)
        startActivity(intent)
        // Finishing after startActivity removes this screen from the back stack, so Back from home
        // does not return to it.
        finish()
    }
}
