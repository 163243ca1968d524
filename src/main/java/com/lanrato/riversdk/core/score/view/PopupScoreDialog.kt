/*
 * Shows a five-star rating popup whose colours, fonts, backgrounds and texts all come from the
 * nullable ScoreEventHolder config. Construction only inflates the layout and binds the views.
 * loadData then applies the styling and builds the star list, so it must run before the popup is
 * usable. The first star tap fixes the score and compares it with the configured good-score
 * threshold. It then switches the texts to a store-rating or a feedback prompt and records the
 * choice in isSelectGoodScore and scoreStar, which onClick later reads to pick the ScoreHandler
 * passed to the listener.
 */
package com.lanrato.riversdk.core.score.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.adapter.AbsRecyclerAdapter
import com.lanrato.riversdk.core.login.adapter.ViewHolderHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.score.RateStarData
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.eventdata.ScoreEventHolder
import com.lanrato.riversdk.popupscore.ComplainHandler
import com.lanrato.riversdk.popupscore.PopupScoreManager
import com.lanrato.riversdk.popupscore.ScoreHandler
import com.lanrato.riversdk.popupscore.StoreRateHandler

/**
 * activity is the Glide context for button and background images. Every read of dialogParams goes
 * through safe calls, but a malformed colour string makes Color.parseColor throw, and loadData
 * catches that.
 */
class PopupScoreDialog(
    val activity: Activity, val dialogParams: ScoreEventHolder?
) : BaseDialog(activity), View.OnClickListener {

    companion object {
        const val TAG = "PopupScoreDialog"
    }

    /**
     * Receives the confirm or cancel outcome; while it is null, the buttons only dismiss and log.
     */
    private var operationResultListener: OperationResultListener? = null
    /**
     * Must be set before loadData: in colour mode with no image, loaded() is called synchronously
     * inside loadData.
     */
    private var imageLoaderListener: ImageLoaderListener? = null
    /**
     * Stays null until loadData builds it in setRateStarAdapter.
     */
    private var rateStarAdapter: RateStarAdapter? = null

    /**
     * Both lateinit views are assigned by initView during construction, before loadData can touch
     * them.
     */
    private lateinit var ctReviewContainer: ConstraintLayout
    private lateinit var imgReviewMaterial: ImageView

    private var ivClose: ImageView? = null
    private var tvGameReviewTitle: TextView? = null
    private var tvGameReviewTip: TextView? = null
    private var tvGameReviewStarTip: TextView? = null
    private var rvRateStar: RecyclerView? = null
    private var llGameReviewButtonContainer: LinearLayout? = null
    private var btnCancelBtn: TextView? = null
    private var btnConfirmBtn: TextView? = null

    /**
     * Defaults to true, so a confirm press before any star tap yields StoreRateHandler.
     */
    private var isSelectGoodScore = true //是否选择了好评
    /**
     * Overwritten with the tapped star count as text and passed to ComplainHandler and the score
     * log.
     */
    private var scoreStar: String = "5" //用于记录用户星星评分

    /**
     * Only view binding happens here; all config-driven styling waits for loadData.
     */
    init {
        initView()
    }

    /**
     * Halves the configured size with integer division to build a dimen name, e.g. 28 gives
     * "g1_sp_14", 29 also gives "g1_sp_14", and a missing size (0) gives "g1_sp_0".
     */
    private fun getFontDimenId(popupPrimaryBtnFont: Int): String {
        return "g1_sp_${popupPrimaryBtnFont / 2}"
    }

    /**
     * A null goodScore becomes "0" and unparsable text also yields 0; with 0, every tap satisfies
     * position + 1 >= 0 and counts as good.
     */
    private fun getGoodScore(): Int {
        return try {
            val goodScoreStr = dialogParams?.content?.goodScore ?: "0"
            goodScoreStr.toInt()
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Applies the background, both buttons, the star list, the close icon, the title, the star tip
     * and then the details text. An exception at any step skips all later steps, and those views
     * keep their layout defaults.
     */
    private fun initData() {
        val bgType = dialogParams?.uiConfig?.popupBgType
        // 设置背景
        if ("color" == bgType) {
            setPopupBgColor()
        } else {
            setPopupBgImage()
        }
        // 设置主按钮
        setConfirmBtnStyle()
        // 设置次按钮
        setCancelBtnStyle()
        // star rate list
        setRateStarAdapter()
        // 关闭按钮，按主题选择图片
        val theme = dialogParams?.uiConfig?.theme
        // Only exactly "light" picks the light close icon; every other value, null included, gets
        // the dark one.
        if ("light" == theme) {
            ivClose?.setImageResource(
                ResourceUtils.getDrawableId(context, "r1_sdk_review_light_close")
            )
        } else {
            ivClose?.setImageResource(
                ResourceUtils.getDrawableId(context, "r1_sdk_review_dark_close")
            )
        }
        // 标题
        tvGameReviewTitle?.run {
            text = dialogParams?.showInfo?.rate_game ?: ""
            setTextColor(Color.parseColor(dialogParams?.uiConfig?.popupTitleColor))
            val titleFont = dialogParams?.uiConfig?.popupTitleFont?.toInt() ?: 0
            // getDimensionPixelSize already returns pixels, so the size is passed as PX to avoid a
            // second SP scaling.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimensionPixelSize(
                    ResourceUtils.getDimenId(context, getFontDimenId(titleFont))
                ).toFloat()
            )
            // Only the exact string "bold" selects bold; anything else falls back to normal.
            typeface =
                Typeface.defaultFromStyle(if ("bold" == dialogParams?.uiConfig?.popupTitleWeight) Typeface.BOLD else Typeface.NORMAL)
        }
        // tap to rate
        tvGameReviewStarTip?.run {
            setTextColor(Color.parseColor(dialogParams?.uiConfig?.popupContentColor))
            //设置字体粗细
            val fontWeight = dialogParams?.uiConfig?.popupContentWeight
            val typeface =
                if ("bold" == fontWeight) Typeface.BOLD else Typeface.NORMAL
            setTypeface(Typeface.defaultFromStyle(typeface))
            //设置字号
            val contentFont = dialogParams?.uiConfig?.popupContentFont?.toInt() ?: 0
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimensionPixelSize(
                    ResourceUtils.getDimenId(context, getFontDimenId(contentFont))
                ).toFloat()
            )
            // The tap-to-rate hint is shown until the first star tap, when both layout switches
            // hide it again.
            visibility = View.VISIBLE
            text = dialogParams?.showInfo?.tap_to_rate ?: ""
        }
        // Details
        tvGameReviewTip?.run {
            // 设置字号
            val popupContentFont = dialogParams?.uiConfig?.popupContentFont?.toInt() ?: 0
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimensionPixelSize(
                    ResourceUtils.getDimenId(context, getFontDimenId(popupContentFont))
                ).toFloat()
            )
            //设置字体粗细
            val fontWeight = dialogParams?.uiConfig?.popupContentWeight
            val typeface =
                if ("bold" == fontWeight) Typeface.BOLD else Typeface.NORMAL
            setTypeface(Typeface.defaultFromStyle(typeface))
            setTextColor(Color.parseColor(dialogParams?.uiConfig?.popupContentColor))
        }
    }

    /**
     * Views are looked up by resource name through ResourceUtils, after setContentView, because
     * findViewById runs on the inflated layout.
     */
    private fun initView() {
        setBackgroundAlpha(0.8f)
        // Taps outside are ignored, so the close icon, the two buttons and the back key are the
        // only ways out.
        setCanceledOnTouchOutside(false)
        setHardwareAccelerated()
        val layoutView = LayoutInflater.from(context).inflate(
            ResourceUtils.getLayoutId(context, "r1_sdk_popup_score_dialog_layout"), null
        )
        setContentView(layoutView)
        ctReviewContainer = layoutView.findViewById(
            ResourceUtils.getResourceId(
                context, "ct_sdk_review_container"
            )
        )
        imgReviewMaterial = layoutView.findViewById(
            ResourceUtils.getResourceId(context, "img_sdk_review_material")
        )
        ivClose = layoutView.findViewById(
            ResourceUtils.getResourceId(context, "iv_sdk_dialog_close")
        )
        tvGameReviewTitle = layoutView.findViewById(
            ResourceUtils.getResourceId(context, "tv_sdk_game_review_title")
        )
        tvGameReviewTip = layoutView.findViewById(
            ResourceUtils.getResourceId(context, "tv_sdk_game_review_tip")
        )
        tvGameReviewStarTip = layoutView.findViewById(
            ResourceUtils.getResourceId(context, "tv_sdk_game_review_star_tip")
        )
        llGameReviewButtonContainer = layoutView.findViewById(
            ResourceUtils.getResourceId(context, "ll_sdk_game_review_button_container")
        )
        btnCancelBtn = layoutView.findViewById(
            ResourceUtils.getResourceId(context, "btn_dialog_cancel")
        )
        btnConfirmBtn = layoutView.findViewById(
            ResourceUtils.getResourceId(context, "btn_dialog_confirm")
        )
        rvRateStar = layoutView.findViewById(
            ResourceUtils.getResourceId(context, "rv_sdk_game_review_star")
        )

        // All three views share one onClick, which dispatches by view identity.
        ivClose?.setOnClickListener(this)
        btnCancelBtn?.setOnClickListener(this)
        btnConfirmBtn?.setOnClickListener(this)
    }

    /**
     * Colour mode paints the background directly; otherwise Glide loads the image asynchronously
     * and the layout's own background shows until it arrives. Glide.with(activity) ties the
     * request to the activity's lifecycle.
     */
    private fun setCancelBtnStyle() {
        val type = dialogParams?.uiConfig?.popupDefaultBtnBgType
        if ("color" == type) {
            btnCancelBtn?.setBackgroundColor(Color.parseColor(dialogParams?.uiConfig?.popupDefaultBtnBgColor))
        } else {
            Glide.with(activity).load(dialogParams?.uiConfig?.popupDefaultBtnBgImage)
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable, transition: Transition<in Drawable>?
                    ) {
                        btnCancelBtn?.background = resource
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
        // Text colour, weight and size are applied whichever background type was chosen.
        btnCancelBtn?.setTextColor(Color.parseColor(dialogParams?.uiConfig?.popupDefaultBtnColor))
        val fontWeight = dialogParams?.uiConfig?.popupDefaultBtnWeight
        val typeface = if ("bold" == fontWeight) Typeface.defaultFromStyle(
            Typeface.BOLD
        )
        else Typeface.defaultFromStyle(Typeface.NORMAL)

        btnCancelBtn?.typeface = typeface
        // 设置字号
        val popupDefaultBtnFont = dialogParams?.uiConfig?.popupDefaultBtnFont?.toInt() ?: 0
        btnCancelBtn?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimensionPixelSize(
                ResourceUtils.getDimenId(context, getFontDimenId(popupDefaultBtnFont))
            ).toFloat()
        )
    }

    /**
     * Mirrors setCancelBtnStyle but reads the popupPrimaryBtn* fields.
     */
    private fun setConfirmBtnStyle() {
        val primaryBtnType = dialogParams?.uiConfig?.popupPrimaryBtnBgType
        if ("color" == primaryBtnType) {
            btnConfirmBtn?.setBackgroundColor(Color.parseColor(dialogParams?.uiConfig?.popupPrimaryBtnBgColor))
        } else {
            Glide.with(activity).load(dialogParams?.uiConfig?.popupPrimaryBtnBgImage)
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable, transition: Transition<in Drawable>?
                    ) {
                        btnConfirmBtn?.background = resource
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        }
        btnConfirmBtn?.setTextColor(Color.parseColor(dialogParams?.uiConfig?.popupPrimaryBtnColor))
        val primaryBtnFontWeight = dialogParams?.uiConfig?.popupPrimaryBtnWeight
        val typeface = if ("bold" == primaryBtnFontWeight) {
            Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            Typeface.defaultFromStyle(Typeface.NORMAL)
        }
        btnConfirmBtn?.typeface = typeface
        // 设置字号
        val popupPrimaryBtnFont = dialogParams?.uiConfig?.popupPrimaryBtnFont?.toInt() ?: 0
        btnConfirmBtn?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimensionPixelSize(
                ResourceUtils.getDimenId(context, getFontDimenId(popupPrimaryBtnFont))
            ).toFloat()
        )
    }

    private fun setHardwareAccelerated() {
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
    }

    /**
     * Colour mode uses popupBgColor (default "#e9e9e7") for the container and shows popupBgImage,
     * when one is set, in the separate material image view.
     */
    private fun setPopupBgColor() {
        val bgColor = dialogParams?.uiConfig?.popupBgColor ?: "#e9e9e7"
        ctReviewContainer.setBackgroundColor(Color.parseColor(bgColor))
        // 需要展示图片
        imgReviewMaterial.visibility = View.VISIBLE
        val bgImage = dialogParams?.uiConfig?.popupBgImage
        // Null or empty image: listener fires at once and no load starts.
        if (bgImage.isNullOrEmpty()) {
            imageLoaderListener?.loaded()
            return
        }
        Glide.with(context).load(dialogParams?.uiConfig?.popupBgImage)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable, transition: Transition<in Drawable>?
                ) {
                    // loaded() is called only from onResourceReady, just before the drawable is
                    // set; no failure callback is overridden, so a failed load never calls it.
                    imageLoaderListener?.loaded()
                    imgReviewMaterial.setImageDrawable(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }

    /**
     * Image mode uses popupBgImage as the container background, with "" when unset, and hides the
     * material view. The visibility change runs immediately, while the image arrives later.
     */
    private fun setPopupBgImage() {
        Glide.with(activity).load(dialogParams?.uiConfig?.popupBgImage ?: "")
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable, transition: Transition<in Drawable>?
                ) {
                    imageLoaderListener?.loaded()
                    ctReviewContainer.background = resource
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })

        // 不需要图片的展示
        imgReviewMaterial.visibility = View.GONE
    }

    /**
     * Builds exactly five unrated items in a horizontal list. The scored and unscored star URLs
     * default to "" when the config lacks them.
     */
    private fun setRateStarAdapter() {
        // RateStar 列表_已打分_图片
        val popupContentFontStarStar = dialogParams?.uiConfig?.scoredStarImage ?: ""
        // RateStar 列表_未打分_图片
        val popupContentFontNoStar = dialogParams?.uiConfig?.noScoredStarImage ?: ""
        rateStarAdapter = RateStarAdapter(context, popupContentFontStarStar, popupContentFontNoStar)
        // RateStar 数据
        for (i in 0 until 5) {
            rateStarAdapter?.add(RateStarData(false))
        }
        rvRateStar?.adapter = rateStarAdapter
        rvRateStar?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // 当点击RecyclerViewItem会回调这个接口
        rateStarAdapter?.setOnItemClickListener(object : AbsRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(holder: RecyclerView.ViewHolder?, view: View?, position: Int) {
                if ((rateStarAdapter?.data?.size ?: 0) <= 0) {
                    return
                }
                // Marks every item up to the tapped index as rated; tapping position 2 rates items
                // 0, 1 and 2 and clears 3 and 4, giving three stars.
                for (i in 0 until rateStarAdapter?.data?.size!!) {
                    val rateStarData = rateStarAdapter?.data?.get(i)
                    if (rateStarData != null) {
                        rateStarData.isRate = i <= position
                    }
                }
                // 达到好评分数，显示好评引导的弹窗
                if ((position + 1) >= getGoodScore()) {
                    isSelectGoodScore = true
                    showRateLayout()
                } else {
                    // 低于好评分数，显示反馈引导的弹窗
                    isSelectGoodScore = false
                    showComplaintsLayout()
                }
                // A full refresh lets onUpdate swap each star between the scored and unscored
                // image.
                rateStarAdapter?.notifyDataSetChanged()
                // Removing the listener makes only the first tap count; the score and the chosen
                // layout are fixed afterwards.
                rateStarAdapter?.setOnItemClickListener(null)
                // 记录用户评分的星星个数，上报埋点用
                scoreStar = (position + 1).toString()
                // Logs the score once, since later taps no longer reach this handler.
                PopupScoreManager.trackScoreLog(dialogParams, "score", scoreStar)
            }
        })
    }

    /**
     * Shares its visibility changes with showRateLayout and differs only in the title, details and
     * confirm-button text keys. Each missing text becomes empty.
     */
    private fun showComplaintsLayout() {
        // 隐藏 Rate Star定义
        tvGameReviewStarTip?.visibility = View.GONE
        // 显示 Details定义
        tvGameReviewTip?.visibility = View.VISIBLE
        // 显示 Footer定义
        llGameReviewButtonContainer?.visibility = View.VISIBLE
        // Header定义
        tvGameReviewTitle?.text = dialogParams?.showInfo?.thanks_feedback ?: ""
        // Details定义
        tvGameReviewTip?.text = dialogParams?.showInfo?.leave_opinion ?: ""
        // 次按钮文案
        btnCancelBtn?.text = dialogParams?.showInfo?.maybe_later ?: ""
        // 主按钮文案
        btnConfirmBtn?.text = dialogParams?.showInfo?.suggestion ?: ""
    }

    /**
     * Uses the positive-path texts; the cancel button reads maybe_later just as in the feedback
     * layout.
     */
    private fun showRateLayout() {
        // 隐藏 Rate Star定义
        tvGameReviewStarTip?.visibility = View.GONE
        // 显示 Details定义
        tvGameReviewTip?.visibility = View.VISIBLE
        // 显示 Footer定义
        llGameReviewButtonContainer?.visibility = View.VISIBLE
        // Header定义
        tvGameReviewTitle?.text = dialogParams?.showInfo?.thanks_positive ?: ""
        // Details定义
        tvGameReviewTip?.text = dialogParams?.showInfo?.leave_review ?: ""
        // 次按钮文案
        btnCancelBtn?.text = dialogParams?.showInfo?.maybe_later ?: ""
        // 主按钮文案
        btnConfirmBtn?.text = dialogParams?.showInfo?.go_now ?: ""
    }

    /**
     * Public entry for styling. Any exception from initData is logged and reported as a
     * "score_log" failure, and the popup stays usable with whatever styling had already been
     * applied.
     */
    fun loadData() {
        try {
            initData()
        } catch (e: Exception) {
            LogHelper.e(TAG, "initData error: ${e.message}")
            PopupScoreManager.reportFailure(dialogParams, "score_log", e.message ?: "")
            e.printStackTrace()
        }
    }

    /**
     * Notifies onCancel before the default back handling; unlike the close icon, it sends no
     * "close" log.
     */
    override fun onBackPressed() {
        operationResultListener?.onCancel()
        super.onBackPressed()
    }

    /**
     * Every click is first passed to the monitor. Each branch dismisses before calling the
     * listener.
     */
    override fun onClick(view: View?) {
        RiverDataMonitor.getInstance().trackViewClick(this, view)
        when (view) {
            // 主按钮
            btnConfirmBtn -> {
                dismiss()
                // Uses the flag set by the star tap, or its default true when no star was tapped.
                operationResultListener?.onConfirm(
                    if (isSelectGoodScore) StoreRateHandler() else ComplainHandler(
                        scoreStar
                    )
                )
            }
            // 次按钮
            btnCancelBtn, ivClose -> {
                // Cancel and close behave the same: dismiss, onCancel, then the "close" log.
                dismiss()
                operationResultListener?.onCancel()
                // 上报关闭埋点
                PopupScoreManager.trackScoreLog(dialogParams, "close")
            }
        }
    }

    fun setImageLoaderListener(imageLoaderListener: ImageLoaderListener?) {
        this.imageLoaderListener = imageLoaderListener
    }

    fun setOperationResultListener(operationResultListener: OperationResultListener?) {
        this.operationResultListener = operationResultListener
    }

    override fun show() {
        // Logs "display" on every show call, before the dialog actually appears.
        PopupScoreManager.trackScoreLog(dialogParams, "display")
        super.show()
    }


    /**
     * A single callback for when the background image is ready, or at once in colour mode with no
     * image.
     */
    interface ImageLoaderListener {
        fun loaded()
    }

    /**
     * onConfirm receives StoreRateHandler for a good score and ComplainHandler with the star count
     * otherwise. onCancel covers the cancel button, the close icon and the back key.
     */
    interface OperationResultListener {
        fun onConfirm(scoreHandler: ScoreHandler)

        fun onCancel()
    }

    /**
     * Each star loads the scored or unscored URL, and Glide swaps in a bundled drawable when that
     * load fails.
     */
    class RateStarAdapter(val context: Context, private val scoredStarUrl: String, private val noScoredStarUrl: String) :
        AbsRecyclerAdapter<RateStarData?>(context) {

        override fun getLayoutResId(itemData: RateStarData?): Int {
            return ResourceUtils.getLayoutId(context, "r1_sdk_item_review_star")
        }

        override fun onUpdate(helper: ViewHolderHelper, item: RateStarData?, position: Int) {
            // If the item layout lacks the star view, the item is left undrawn instead of
            // throwing.
            val imgReviewStar = helper?.findViewById<ImageView>(
                ResourceUtils.getResourceId(context, "img_review_star")
            ) ?: return
            // A null item or a false isRate draws the unscored star.
            if (item?.isRate == true) {
                val defRateStarId = ResourceUtils.getDrawableId(context, "r1_sdk_review_rate_star")
                Glide.with(context).load(scoredStarUrl).apply(
                    RequestOptions().error(defRateStarId)
                ).into(imgReviewStar)
            } else {
                val defNoRateStarId = ResourceUtils.getDrawableId(context, "r1_sdk_review_no_rate_star")
                Glide.with(context).load(noScoredStarUrl).apply(
                    RequestOptions().error(defNoRateStarId)
                ).into(imgReviewStar)
            }
        }
    }

}
