package com.lanrato.riversdk.core.firebase.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.lanrato.riversdk.core.view.BaseDialog

/**
 * Asks the player to allow notices. Subclasses inflate their layout in initView and bind the views;
 * the commit button runs the params' listener, both buttons close the dialog.
 */
abstract class NoticePermissionDialog(context: Context?, params: Params?) : BaseDialog(context!!), View.OnClickListener {
    protected val mContext: Context = context!!
    protected val mParams: Params = params ?: Params()
    protected lateinit var tvContent: TextView
    protected lateinit var tvTitle: TextView
    protected lateinit var btnCommit: Button
    protected lateinit var ivCancel: ImageView
    protected lateinit var ivNoticeIcon: ImageView

    // The views are built on first show, after the subclass is fully constructed.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        tvTitle.text = mParams.title
        tvContent.text = mParams.content
        mParams.btnText?.let { btnCommit.text = it }
    }

    protected abstract fun initView()

    override fun onClick(v: View) {
        if (v === btnCommit) {
            mParams.listener?.onCommit()
        }
        dismiss()
    }

    class Params {
        var title: String? = null
        var content: String? = null
        var btnText: String? = null
        var listener: CommitListener? = null
    }

    fun interface CommitListener {
        fun onCommit()
    }
}
