/*
 * Shows a bottom-anchored sheet with camera, album, video and cancel entries and reports the
 * user's choice through SelectListener. The constructor inflates the layout, sizes the window and
 * wires all four views to onClick, which records the click, dismisses the dialog and then calls
 * the matching listener method. A touch outside the window, allowing a touch-slop margin, also
 * calls cancelCallback before the base dialog handles the touch. The listener is optional; without
 * one, clicks still dismiss the dialog.
 */
package com.lanrato.riversdk.core.webveiew.view

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog

class FAQSelectDialog(context: Context, private val listener: SelectListener?) :
    BaseDialog(context, ResourceUtils.getStyleId(context, "r1_sdk_faq_dialog_style")),
    View.OnClickListener {

    /**
     * Assigned once in init from the inflated layout; onClick compares the clicked view's id
     * against these views' ids.
     */
    private var tvCamera: TextView
    private var tvAlbum: TextView
    private var tvVideo: TextView
    private var tvCancel: TextView

    init {
        setBackgroundAlpha(0.4f)

        setCanceledOnTouchOutside(true)

        // Inflating with a null parent ignores the root's layout params, so the window size comes
        // from initWindow instead.
        val contentView = LayoutInflater.from(context)
            .inflate(ResourceUtils.getLayoutId(context, "r1_sdk_webview_faq_select"), null)
        setContentView(contentView)
        initWindow()

        tvCamera = contentView.findViewById(ResourceUtils.getResourceId(context, "tv_camera"))
        tvAlbum = contentView.findViewById(ResourceUtils.getResourceId(context, "tv_album"))
        tvVideo = contentView.findViewById(ResourceUtils.getResourceId(context, "tv_video"))
        tvCancel = contentView.findViewById(ResourceUtils.getResourceId(context, "tv_cancel"))

        tvCamera.setOnClickListener(this)
        tvAlbum.setOnClickListener(this)
        tvVideo.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
    }


    /**
     * Each entry view maps to one method; cancelCallback also fires on touches outside the dialog.
     */
    interface SelectListener {
        fun openCamera()

        fun openAlbum()

        fun openAlbumForVideo()

        fun cancelCallback()

    }

    /**
     * Pins the sheet to the bottom at full width with content height; on API 30 and above the
     * window may also extend behind the system bars.
     */
    private fun initWindow() {
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window?.setDecorFitsSystemWindows(false)
        }
    }

    // 触摸点超出窗口范围（含系统触摸容差）时视为点击外部
    private fun isOutOfBounds(context: Context, event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        val slop: Int = ViewConfiguration.get(context).getScaledWindowTouchSlop()
        val decorView = window?.decorView
        // For example, with a slop of 16 and a decor width of 1080, x = -10 counts as inside and x
        // = -20 as outside.
        return decorView != null && (x < -slop || y < -slop || x > decorView.getWidth() + slop || y > decorView.getHeight() + slop)
    }

    private fun onTouchOutside() {
        this.listener?.cancelCallback()
    }

    /**
     * The click is recorded and the dialog dismissed before the listener check, so both happen
     * even when no listener is set.
     */
    override fun onClick(view: View?) {
        RiverDataMonitor.getInstance().trackViewClick(this, view)
        dismiss()
        if (listener == null) return

        // A null view gives a null id, which matches none of the branches.
        val id = view?.id
        if (id == tvCamera.id) {
            listener.openCamera()
        } else if (id == tvAlbum.id) {
            listener.openAlbum()
        } else if (id == tvCancel.id) {
            listener.cancelCallback()
        } else if (id == tvVideo.id) {
            listener.openAlbumForVideo()
        }
    }

    /**
     * The window animations come from the same named style that is used as the dialog theme.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.setWindowAnimations(ResourceUtils.getStyleId(getContext(), "r1_sdk_faq_dialog_style"))
    }

    /**
     * The base handling still runs afterwards, and with setCanceledOnTouchOutside(true) that is
     * where the dialog is cancelled.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isOutOfBounds(context, event)) {
            onTouchOutside()
        }
        return super.onTouchEvent(event)
    }
}
