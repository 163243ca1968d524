/*
 * Shows a dialog anchored to the bottom of the screen with a horizontal row of share buttons, one
 * for each entry in the stored third-party share list. The constructor sets up the window,
 * inflates the layout and fills the row through ShareListAdapter. The adapter gets each button
 * from ShareButtonFactory and gives it a DismissCallback bound to this dialog. If the list is null
 * or empty, or loading it throws, the caller's callback gets finish(0) with a message and the
 * dialog dismisses itself. The same dialogParams is passed to every button, so a share result from
 * any button reaches the same caller callback.
 */
package com.lanrato.riversdk.global.share

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrato.riversdk.captcha.model.UserBindInfo
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.global.share.btn.BaseShareButton
import com.lanrato.riversdk.shareparams.SharePanelParams
import com.lanrato.riversdk.share3.ShareButtonFactory

class BottomShareDialog(private val activity: Activity, private val dialogParams: SharePanelParams) :
    BaseDialog(activity, ResourceUtils.getStyleId(activity, "r1_sdk_share_dialog_style")) {

    private var rvShareList: RecyclerView? = null

    init {
        setBackgroundAlpha(0.4f)
        setCanceledOnTouchOutside(true)
        initWindow()
        val contentView =
            LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayoutId(context, "g1_sdk_share_bottom_dialog"), null)
        setContentView(contentView)
        rvShareList =
            contentView.findViewById(ResourceUtils.getResourceId(context, "rv_share_list"))
        // The layout manager is set before addShareBtn attaches the adapter, so the row lays out
        // horizontally from its first pass.
        rvShareList?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        addShareBtn()
    }

    private fun addShareBtn() {
        try {
            // Any exception from loading the settings is caught below and handled like an empty
            // list.
            val shareList = UserBindInfo.loadSettings(activity).thirdShareList
            LogHelper.d(TAG, "shareList: $shareList")
            // Null and empty lists both end here; the early return leaves the RecyclerView without
            // an adapter.
            if (shareList.isNullOrEmpty()) {
                handleListEmpty()
                return
            }
            rvShareList?.adapter = ShareListAdapter(activity, shareList, dialogParams)
        } catch (e: Exception) {
            LogHelper.e(TAG, "addShareBtn: ${e.message}")
            // A failure still produces a finish(0) for the caller, the same as a missing list.
            handleListEmpty()
        }
    }

    /**
     * Called during construction, so the callback fires and dismiss runs before the dialog has
     * been shown.
     */
    private fun handleListEmpty() {
        LogHelper.e(TAG, "shareList is null or empty")
        val params = mutableMapOf<String, String>().apply {
            put("msg", "This feature is not supported yet")
        }
        dialogParams.getCallback().finish(0, params)
        dismiss()
    }

    private fun initWindow() {
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            // setDecorFitsSystemWindows exists only from API 30 (R), so older versions skip the
            // call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                setDecorFitsSystemWindows(false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the same style that was passed to the dialog as its theme.
        window?.setWindowAnimations(
            ResourceUtils.getStyleId(
                context,
                "r1_sdk_share_dialog_style"
            )
        )
    }

    inner class ShareListAdapter(
        private val activity: Activity,
        private val shareList: List<String>,
        private val dialogParams: SharePanelParams
    ) :
        RecyclerView.Adapter<ShareListAdapter.ShareViewHolder>() {

        inner class ShareViewHolder(imageView: BaseShareButton) : RecyclerView.ViewHolder(imageView)

        override fun getItemCount(): Int {
            return shareList.size
        }

        // Each position is its own view type, so the button is built from the share type at that position
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareViewHolder {
            // viewType equals the position (see getItemViewType), so it indexes shareList
            // directly; " Facebook " becomes "facebook" before SocialType.toSocialType maps it.
            val shareType = shareList[viewType].trim().lowercase()
            LogHelper.i(TAG, "onCreateViewHolder: viewType:$viewType shareType:$shareType")
            // DismissCallback lets the button close this dialog when its share succeeds.
            val view = ShareButtonFactory.createShareButton(activity,
                SocialType.toSocialType(shareType), dialogParams, DismissCallback(this@BottomShareDialog)
            )
            view.scaleX = 0.8f
            view.scaleY = 0.8f
            return ShareViewHolder(view)
        }

        /**
         * Left empty because each button is fully configured in onCreateViewHolder, and a holder
         * is only reused for its own position, since each position has its own view type.
         */
        override fun onBindViewHolder(holder: ShareViewHolder, position: Int) {
        }
    }

    companion object {
        private const val TAG = "BottomShareDialog"
    }
}
