/*
 * Shows the helper screen: a list of menu functions from GlobalFloatViewPresenter over an optional
 * background image. onCreate wraps the global SWITCH callback so that an account switch closes
 * this screen before the result is forwarded. It then loads the list into mList, binds the views
 * and records an open event. onDestroy puts the previous SWITCH callback back, but only if this
 * screen's wrapper is still installed. Item taps go to the presenter together with the loaded
 * FunctionInfo.
 */
package com.lanrato.riversdk.global.floatview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.activity.BaseActivity
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo
import com.lanrato.riversdk.floatview.presenter.GlobalFloatViewPresenter
import com.lanrato.riversdk.global.floatview.adapter.GameHelperAdapter
import com.lanrato.riversdk.listener.OnItemClickListener
import com.lanrato.riversdk.locale.StatusBarHelper
import com.lanrato.riversdk.utils.StringUtils

/**
 * Description: 小助手界面
 */
class GameHelperActivity : BaseActivity(), OnItemClickListener<MenuFunctionInfo> {

    companion object {
        private val TAG = "GameHelperActivity"
        private val EXTRAT_FUNCTION_INFO = "EXTRAT_FUNCTION_INFO"
        /**
         * Function type that initLocalData leaves out of the list.
         */
        private val BIND_AWARD = "bind_award"

        /**
         * Starts the screen with no extras, because onCreate loads its data itself.
         */
        fun startActivity(activity : Activity) {
            val intent = Intent(activity, GameHelperActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Set by initLocalData and possibly null. It supplies the background URL and is passed to the
     * presenter on each item tap.
     */
    private var mFunctionInfo: FunctionInfo? = null
    /**
     * The SWITCH callback that was installed before this screen, together with the wrapper that
     * replaced it. onDestroy compares the two to decide whether to restore.
     */
    private var mPrevSwitchCallback: SDKCallback? = null
    private var mSwitchWrapper: SDKCallback? = null

    private val mPresenter = GlobalFloatViewPresenter()
    private val mList = ArrayList<MenuFunctionInfo>()
    private lateinit var rvFuntions: RecyclerView
    /**
     * The adapter holds mList by reference, so filling mList in initLocalData is what fills the
     * rows. mList is declared above this field, so it already exists when the adapter is built.
     */
    private var mAdapter: GameHelperAdapter = GameHelperAdapter(this@GameHelperActivity, mList, this@GameHelperActivity)

    private lateinit var ivBg: ImageView
    private lateinit var btnClose: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceUtils.getLayoutId(this, "g1_sdk_activity_game_helper"))

        StatusBarHelper.setupWindow(window)

        // Order matters here: initView reads mFunctionInfo for the background, so initLocalData
        // must run before it.
        handleSwitchLoginAccount()
        initLocalData()
        initView()
        mPresenter.trackClick(this, "1", "打开浮层", "open_window")
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every row on each resume, so the rows show the current field values of the
        // objects in mList.
        mAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        val instance = SDKCallbackInstance.getInstance()
        // The identity check makes sure a SWITCH callback installed by someone else after this
        // screen is not overwritten. Only this screen's own wrapper is swapped back.
        if (instance.getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH) === mSwitchWrapper) {
            instance.setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, mPrevSwitchCallback)
        }
        super.onDestroy()
    }

    private fun handleSwitchLoginAccount() {
        val switchCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH)
        mPrevSwitchCallback = switchCallback
        // The wrapper closes this screen first, then passes the same status and params to the
        // earlier callback. When there was none, it only closes.
        val cb = object : SDKCallback() {
            override fun onResult(statusCode: Int, params: MutableMap<String, String>) {
                LogHelper.d(TAG, "handleSwitchLoginAccount GameHelperActivity finish")
                finish()
                switchCallback?.onResult(statusCode, params)
            }
        }
        mSwitchWrapper = cb
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, cb)
    }

    private fun initLocalData() {
        mList.clear()
        val functionInfo = mPresenter.getFunctionInfo(this)
        mFunctionInfo = functionInfo
        // mList gets items only inside this null check, so when FunctionInfo or its list is null
        // the screen shows no rows.
        if (functionInfo != null && functionInfo.function_lists != null) {
            val temps = functionInfo.function_lists
                ?.filter {
                    BIND_AWARD != it.FUNCTION_TYPE
                }?.toCollection(ArrayList())
                ?: ArrayList()

            for (info in temps) {
                mList.add(info)
            }
        }
    }

    private fun initView() {
        ivBg = findViewById(ResourceUtils.getResourceId(this, "iv_bg"))
        btnClose = findViewById(ResourceUtils.getResourceId(this, "btn_close"))

        rvFuntions = findViewById(ResourceUtils.getResourceId(this, "rv_funtions"))
        // Portrait uses a single-column list; any other orientation uses a two-column grid.
        rvFuntions.layoutManager = if (DisPlayUtil.isScreenPortrait(this)) LinearLayoutManager(this) else GridLayoutManager(this, 2)
        rvFuntions.adapter = mAdapter

        btnClose.setOnClickListener {
            finish()
        }

        // The background is loaded only when sdk_bg_url is non-empty; otherwise ivBg keeps
        // whatever the layout gives it. The load goes through the application context, so the
        // Glide request is tied to the app's lifecycle rather than this activity's.
        mFunctionInfo?.let {
            if (StringUtils.isNotEmpty(it.sdk_bg_url)) {
                it
            } else {
                null
            }
        }?.also { funciontInfo ->
            Glide.with(applicationContext)
                .load(funciontInfo.sdk_bg_url)
                .into(ivBg)
        }
    }

    override fun onItemClick(view: View, menuFunctionInfo: MenuFunctionInfo, position: Int) {
        LogHelper.i(TAG, "onClick MenuFunctionInfo = ${StringUtils.toLogString(menuFunctionInfo)}")
        // Rows exist only when initLocalData found a non-null FunctionInfo, so mFunctionInfo is
        // set whenever a row can be tapped.
        mPresenter.onMenuItemClick(this, mFunctionInfo!!, menuFunctionInfo)
    }
}
