/*
 * Callback contract that receives the Dialog a touch was reported on.
 */
package com.lanrato.riversdk.callback3

import android.app.Dialog

interface DialogTouchListener {

    fun onTouch(dialog: Dialog)
}
