package com.cydelor.edit.save.view.indicator

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The preview panel's page indicator (PreviewPanelBinding); nothing in the tree sets its pages. */
class IndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs)
