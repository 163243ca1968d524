/*
 * The constructor inflates the layout, fills the title, hint and button labels from the holder's
 * showInfo, and registers this dialog as the click listener of both buttons. Submit reports the
 * trimmed text with scoreStar through RiverDataMonitor, closes the dialog and opens
 * GameFeedbackSucDialog with the thanks text. Cancel closes it and logs a close through
 * PopupScoreManager. Every tap is tracked as a view click first.
 */
package com.lanrato.riversdk.core.score.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.eventdata.ScoreEventHolder
import com.lanrato.riversdk.popupscore.PopupScoreManager

/**
 * Feedback form shown after a low rating: the player types an opinion and submits it,
 * which reports it with the rating and thanks the player.
 */
class GameFeedbackDialog(
    private val activity: Activity,
    private val dialogParams: ScoreEventHolder?,
    private val scoreStar: String
) : BaseDialog(activity), View.OnClickListener {

    /**
     * These are nullable because the lookups by resource name may find no view, so every use goes
     * through a safe call.
     */
    private val etFeedback: EditText?
    private val btnCancel: TextView?
    private val btnSubmit: TextView?

    init {
        // Dims the screen behind to 0.8 and ignores outside taps, so only the two buttons close
        // the dialog.
        setBackgroundAlpha(0.8f)
        setCanceledOnTouchOutside(false)
        val layoutView = LayoutInflater.from(activity).inflate(
            ResourceUtils.getLayoutId(activity, "r1_sdk_game_feedback_dialog_layout"), null
        )
        setContentView(layoutView)
        // A missing holder or showInfo leaves every text empty rather than failing.
        val showInfo = dialogParams?.showInfo
        layoutView.findViewById<TextView>(ResourceUtils.getResourceId(activity, "tv_sdk_feedback_title"))
            ?.text = showInfo?.feedback ?: ""
        etFeedback = layoutView.findViewById(ResourceUtils.getResourceId(activity, "et_sdk_feedback_content"))
        etFeedback?.hint = showInfo?.input_suggest ?: ""
        btnCancel = layoutView.findViewById(ResourceUtils.getResourceId(activity, "btn_dialog_cancel"))
        btnCancel?.text = showInfo?.not_yet ?: ""
        btnSubmit = layoutView.findViewById(ResourceUtils.getResourceId(activity, "btn_dialog_confirm"))
        btnSubmit?.text = showInfo?.submit_now ?: ""
        btnCancel?.setOnClickListener(this)
        btnSubmit?.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        RiverDataMonitor.getInstance().trackViewClick(this, view)
        when (view) {
            btnSubmit -> {
                // The text is trimmed, so input of only spaces counts as nothing typed.
                val content = etFeedback?.text?.toString()?.trim() ?: ""
                // Nothing typed: stay open.
                if (content.isEmpty()) {
                    return
                }
                // The feedback is reported first, and this dialog closes before the thanks dialog
                // opens, so the two never overlap.
                reportFeedback(content)
                dismiss()
                GameFeedbackSucDialog(activity).apply { setMsg(dialogParams?.showInfo?.thanks_feedback ?: "") }.showDialog()
            }
            btnCancel -> {
                dismiss()
                PopupScoreManager.trackScoreLog(dialogParams, "close")
            }
        }
    }

    // Sends the typed feedback with the rating the player gave.
    private fun reportFeedback(content: String) {
        // Every value is a string, and missing holder fields are sent as empty strings, so each
        // key is always present.
        val properties: MutableMap<String, Any> = HashMap()
        properties["button"] = "submit"
        properties["score"] = scoreStar
        properties["feedback"] = content
        properties["eventName"] = dialogParams?.eventName ?: ""
        properties["eventValue"] = dialogParams?.eventValue ?: ""
        properties["tcaActionId"] = dialogParams?.tcaActionId ?: ""
        properties["actionCreateId"] = dialogParams?.actionCreateId ?: ""
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "score_log", properties)
    }
}
