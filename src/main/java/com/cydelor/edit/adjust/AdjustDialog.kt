package com.cydelor.edit.adjust

import com.cydelor.base.view.LoadingDialog

/** The edit pages' waiting dialog is the app's loading spinner. */
typealias AdjustDialog = LoadingDialog
