package com.cydelor.base.view

import android.app.Dialog
import android.content.Context

/**
 * The editor's save prompt for non-VIP users near the end of the preview; the editor gives it its
 * content view and wires the Save and No-save buttons.
 */
class SaveBootDialog(context: Context) : Dialog(context)
