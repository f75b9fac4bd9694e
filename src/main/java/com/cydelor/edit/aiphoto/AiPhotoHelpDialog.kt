package com.cydelor.edit.aiphoto

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cydelor.edit.adapter.ExampleType

/**
 * The hug pages' help overlay that AiPhotoHelpDialogManager sets into its ComposeView: while
 * [visible], a dimmed full-screen layer with the example text [descId] for [type]; a tap anywhere
 * calls [onDismiss].
 */
@Composable
fun AiPhotoHelpDialog(visible: Boolean, type: ExampleType, descId: String, onDismiss: () -> Unit) {
    if (!visible) return
    Box(
        Modifier.fillMaxSize().background(Color(0xB3000000)).clickable { onDismiss() },
        contentAlignment = Alignment.Center,
    ) {
        BasicText(
            descId,
            Modifier.padding(24.dp).background(Color.White).padding(16.dp),
            style = TextStyle(color = Color.Black, fontSize = 14.sp),
        )
    }
}
