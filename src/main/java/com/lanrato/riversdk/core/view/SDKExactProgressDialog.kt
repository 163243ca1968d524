/*
 * Non-cancelable dialog over a dimmed background that shows an SDKProgressBar starting at 0.
 * Callers open it with showDialog, push values with updateProgress and close it with hideDialog.
 * The bar comes from a layout looked up by name, so each bar method does nothing if the id is not
 * found.
 */
package com.lanrato.riversdk.core.view

import android.app.Activity
import android.view.LayoutInflater
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.r1.utils.TimeUtils

class SDKExactProgressDialog (val mActivity: Activity) : BaseDialog(mActivity){
    private val TAG = "SDKExactProgressDialog"

    private var mProgressBar: SDKProgressBar? = null

    init {
        setBackgroundAlpha(0.4f)

        // Not cancelable, so closing is left to hideDialog.
        setCancelable(false)

        var view = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "r1_sdk_dialog_exact_progress"),null)
        setContentView(view)

        //进度条
        mProgressBar =view.findViewById(ResourceUtils.getResourceId(mActivity, "r1_sdk_progress_bar"))
        mProgressBar?.progress = 0

    }

    fun getActivity():Activity{
        return mActivity
    }

    //显示对话框
    fun showDialog() {
        if(!TimeUtils.isActivityValid(mActivity)) {
            return
        }

        show()
    }


    /**
     * The value goes straight to the bar, which handles its range.
     */
    fun updateProgress(progress:Int){
        mProgressBar?.progress = progress
    }

    fun setProgressColor(color:String){
        mProgressBar?.setProgressLoadingColor(color)
    }

    fun hideDialog(){
        // Checking isShowing makes hideDialog a no-op when the dialog is not shown.
        if(isShowing){
            dismiss()
        }
    }


}
