package com.cydelor.base.util

import android.app.Activity
import app.router.PostcardBuilder

/** Call forms of RouteNavigator on a postcard: postcard.navigate(activity), postcard.navigateForResult(activity, code). */
fun PostcardBuilder.navigate(activity: Activity) = RouteNavigator.navigate(this, activity)

fun PostcardBuilder.navigateForResult(activity: Activity, requestCode: Int) =
    RouteNavigator.navigateForResult(this, activity, requestCode)
