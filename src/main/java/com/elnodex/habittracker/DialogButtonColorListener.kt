/*
 * Recolors an AlertDialog's buttons when it appears: positive white, neutral and negative light
 * gray. It runs as an OnShowListener because the dialog's buttons exist by then.
 */
package com.elnodex.habittracker

import android.content.DialogInterface
import android.graphics.Color
import android.support.v7.app.AlertDialog

internal class DialogButtonColorListener(private val dialog: AlertDialog) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE)
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.LTGRAY)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.LTGRAY)
    }

}
