/*
 * Phone-number login panel: the user types a number, picks a calling code from a drop-down list,
 * and the login button asks the presenter to send a verification code to that number. initView
 * inflates the layout, routes clicks to onClick and then calls initData. initData loads the code
 * list, fills the adapter and preselects the first entry. The code list, the adapter and the
 * current selection are shared by the adapter's item-click listener, the lazily built popup and
 * onClick. onClick copies the trimmed number and the selected code into account and areaCode
 * before sending.
 */
package com.lanrato.riversdk.global.login.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.adapter.AbsRecyclerAdapter
import com.lanrato.riversdk.core.login.adapter.ViewHolderHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.login3.LoginPresenter
import com.lanrato.riversdk.login4.LoginViewFactory

/**
 * use :组合登陆-Phone 登陆
 */
class GlobalPhoneLoginView(activity: Activity, presenter: LoginPresenter) : BasePlatformLoginView(activity, presenter) {
    private var contentView: View? = null
    private var etAccount: EditText? = null
    private var ivMoreAccount: ImageView? = null
    private var tvAreaCode: TextView? = null
    private var btnPhoneLogin: Button? = null
    private var ivClose: ImageView? = null
    /**
     * Raw code of the current selection, such as "60". It starts as the list's first entry and is
     * replaced on each item click.
     */
    private var selectAreaCodeInfo: String? = null// 当前选择地区信息

    /**
     * Built on the first tap of the code label rather than in initView, then reused for later
     * taps.
     */
    private var areaPopupView: PopupWindow? = null
    private lateinit var areaCodeLis :List<String>
    private var adapter:AreaCodeAdapter? = null

    /**
     * Falls back to the built-in AREA_CODE_ARRAY when the factory returns null or an empty list.
     * The result is therefore never empty, so initData can safely read index 0.
     */
    private fun getPhoneAreaCodeList():List<String>{
        val areaCodeArray = LoginViewFactory.getPhoneAreaCodeArray(mActivity)
        return if(areaCodeArray.isNullOrEmpty()){
            ArrayList(listOf(*AREA_CODE_ARRAY))
        }else{
            areaCodeArray
        }
    }


    override fun getVerifyCodeType(): GlobalVerifyCodeDialog.VerifyCodeType {
        return GlobalVerifyCodeDialog.VerifyCodeType.PHONE_LOGIN
    }

    override fun initView() {
        // Passing this as the root attaches the inflated layout to this view, so the lookups below
        // search that tree.
        contentView = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "g1_sdk_phone_login_view_layout"), this)
        etAccount = contentView?.findViewById<View>(ResourceUtils.getResourceId(context, "et_account")) as EditText
        ivMoreAccount = contentView?.findViewById<View>(ResourceUtils.getResourceId(context, "iv_more_account")) as ImageView
        tvAreaCode = contentView?.findViewById<View>(ResourceUtils.getResourceId(context, "tv_area_code")) as TextView
        btnPhoneLogin = contentView?.findViewById<View>(ResourceUtils.getResourceId(context, "btn_login")) as Button
        ivClose = contentView?.findViewById(ResourceUtils.getResourceId(context, "iv_sdk_close"))

        ivMoreAccount?.setOnClickListener(this)
        btnPhoneLogin?.setOnClickListener(this)
        tvAreaCode?.setOnClickListener(this)
        ivClose?.setOnClickListener(this)
        tag = TAG

        // Must run after the findViewById calls, because initData writes the default code into
        // tvAreaCode.
        initData()
    }

    private fun initAreaPopupView() {
        val height = mActivity.resources?.getDimensionPixelSize(
            ResourceUtils.getDimenId(mActivity, "g1_dp_80")) ?:0
        val width = mActivity.resources?.getDimensionPixelSize(
                ResourceUtils.getDimenId(mActivity, "g1_dp_60")) ?:0

        areaPopupView = PopupWindow(etAccount, width, height, true)

        val contentView = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "g1_sdk_area_code_pop_up_view"), null)
        val rvAreaCode = contentView.findViewById<View>(ResourceUtils.getResourceId(mActivity, "rv_area_code")) as RecyclerView
        // Relies on initData having already created the adapter; this method is only reached from
        // showAreaCodeList, after initView has run.
        rvAreaCode.adapter = adapter
        rvAreaCode.layoutManager = LinearLayoutManager(mActivity)

        areaPopupView?.contentView = contentView
        areaPopupView?.isTouchable = true
        areaPopupView?.setBackgroundDrawable(BitmapDrawable())
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        areaCodeLis = getPhoneAreaCodeList()

        adapter = AreaCodeAdapter(mActivity)
        adapter?.addAll(areaCodeLis)
        // The shown text and the stored value can differ: "0" is shown as "Other", but
        // selectAreaCodeInfo keeps "0".
        tvAreaCode?.text = formatAreaCode(areaCodeLis[0])
        selectAreaCodeInfo = areaCodeLis[0]

        adapter?.setOnItemClickListener(object : AbsRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(viewHolder: RecyclerView.ViewHolder?, view: View?, position: Int) {
                //popupWindow点击事件的设置
                tvAreaCode?.text = formatAreaCode(areaCodeLis[position])
                selectAreaCodeInfo = areaCodeLis[position]
                areaPopupView?.dismiss()
            }
        })
    }

    /**
     * 发送验证码
     */
    private fun sendPhoneCode() {
        // Only the number is checked here, and only for emptiness; the area code goes through
        // unchecked.
        if (TextUtils.isEmpty(account)) {
            mPresenter.showResToast(mActivity, "g1_sdk_phone_error_tip")
            return
        }
        // 发送验证码
        mPresenter.sendPhoneCode(mActivity, account, areaCode, this)
    }

    /***
     * 展示区号列表
     */
    private fun showAreaCodeList() {
        if (areaPopupView == null) {
            initAreaPopupView()
        }
        // Centers the popup under the code label. For example, a 200 px popup under a 120 px label
        // gives (200 - 120) / 2 = 40, and the -40 x offset shifts the popup left so it overhangs
        // equally on both sides.
        val xOffset = ((areaPopupView?.width ?: 0) - (tvAreaCode?.width ?: 0)) / 2
        areaPopupView?.showAsDropDown(tvAreaCode, -xOffset, 0, Gravity.CENTER)
    }

    override fun onClick(v: View) {
        // Every click is reported to the monitor before any branch runs.
        RiverDataMonitor.getInstance().trackViewClick(this, v)

        if (v == tvAreaCode) {

            showAreaCodeList()
        } else if (v == btnPhoneLogin) {

            // 去掉首尾空格
            account = etAccount?.text.toString().trim()

            // Takes the raw code, not the formatted label, so choosing "Other" sends "0".
            areaCode = selectAreaCodeInfo.toString()

            sendPhoneCode()
        } else if (v == ivClose) {

            // Closes the hosting dialog when one has been set; otherwise this click does nothing.
            mBaseDialog?.dismiss()
        }
    }


    class AreaCodeAdapter(private val mContext: Context) : AbsRecyclerAdapter<String>(mContext) {
        override fun getLayoutResId(item: String?): Int {
            return ResourceUtils.getLayoutId(mContext, "g1_sdk_item_area_code")
        }

        override fun onUpdate(helper: ViewHolderHelper, item: String?, position: Int) {
            // Rows get the same formatting as the selected label; a null item is shown as null
            // text.
            helper.setText(ResourceUtils.getResourceId(mContext, "tv_area_code"), item?.let { formatAreaCode(it) })
        }
    }



    companion object {
        const val TAG = "GlobalPhoneLoginView"

        /**
         * The last entry, "0", is the only code that has a text name in AREA_CODE_MAP.
         */
        val AREA_CODE_ARRAY = arrayOf("60", "65", "63", "62", "66", "84", "86", "886", "852", "853", "61", "81", "1", "82", "856", "64", "966", "855", "971", "0")
        private val AREA_CODE_MAP: MutableMap<String, String> = object : HashMap<String, String>(1) {
            init {
                put("0", "Other")
            }
        }

        /**
         * Returns the map's name for a listed code, so "0" gives "Other"; any other code gets a
         * plus sign, so "852" gives "+852".
         */
        private fun formatAreaCode(code: String): String? {
            return if (AREA_CODE_MAP.containsKey(code)) {
                AREA_CODE_MAP[code]
            } else {
                "+$code"
            }
        }
    }

}
