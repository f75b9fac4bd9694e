package com.cydelor.edit.aiphoto

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.cydelor.edit.R

/** What the tool hug page does, shown from its description button. */
class AiToolDescDialog(context: Context) : Dialog(context) {
    init {
        setContentView(TextView(context).apply {
            setText(R.string.str_ai_tool_desc)
            setPadding(48, 48, 48, 48)
        })
    }
}

fun createAiToolDescDialog(activity: Activity): AiToolDescDialog = AiToolDescDialog(activity)
