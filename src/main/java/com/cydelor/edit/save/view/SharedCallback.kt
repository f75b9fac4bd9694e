package com.cydelor.edit.save.view

import android.content.Context

/** The save progress view's page context and the view itself, as the view hands them over when it is made. */
class SharedCallback(val context: Context, val host: SaveCoverHost)
