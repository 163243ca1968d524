/*
 * Holds the settings for one dialog as a mutable data class. Every field has a default, so a
 * caller sets only what it needs. Three single-method listener interfaces carry the button
 * callbacks, and two enums pick text alignment and which buttons are shown.
 */
package com.lanrato.riversdk.global.dialog

import android.graphics.drawable.Drawable
import android.view.View

/**
 *
 * 对话框参数对象
 *
 */
data class DialogParams(
    var titleColor : Int = 0,
    var iconResId:Int = 0,
    var iconDrawable: Drawable? = null,
    var titleContent: String = "",
    var titleBold : Boolean = false,
    var messageContent : String = "",
    var lineSpacing : Float = 0.0F,
    var messageColor : Int = 0,
    var messageSize : Float = 0F,
    var textGravity : TextGravity = TextGravity.CENTER,
    var highLightText: String = "",
    var customContentView: View? = null,
    var labelContent: String = "",
    var confirmContent: String = "",
    var cancelContent: String = "",
    var bottomTipsContent: String = "",
    var buttonStyle: ButtonStyle = ButtonStyle.BOTH,
    var confirmListener : ConfirmListener? = null,
    var cancelListener : CancelListener? = null,
    var closeListener: CloseListener? = null,
    var showCloseBtn : Boolean = false,
    var confirmBtnClickable : Boolean = true
){

    /**
     * Stored in the nullable confirmListener, which defaults to null, so callers must null-check
     * it before calling onConfirm.
     */
    interface ConfirmListener{
        fun onConfirm()
    }

    interface CancelListener{
        fun onCancel()
    }

    interface CloseListener{
        fun onClose()
    }

    /**
     * Chosen through textGravity, whose default is CENTER.
     */
    enum class TextGravity{
        START,
        CENTER,
        END
    }

    /**
     * 显示按钮风格
     */
    enum class ButtonStyle{
        /**
         * BOTH is the default for buttonStyle; each of the other two values names a single button.
         */
        BOTH,
        ONLY_CONFIRM,
        ONLY_CANCEL
    }
}
