/*
 * Click listener that passes a click on only when more than interval milliseconds have gone by
 * since the last accepted click. An accepted click goes to realListener if one was given, else to
 * onClickProxy, and a rejected click goes to onClickTooFast.
 */
package com.lanrato.riversdk.core.view

import android.view.View
import com.lanrato.riversdk.core.monitor.RiverDataMonitor

/**
 * 一个View.OnClickListener的子类，具有一定的防快速点击的功能
 * 使用方式:直接当View.OnClickListener使用,提供了onClickTooFast的回调
 *        也可以注册内部的realListener参数进来
 */
abstract class OnAbortFastClickListener(private val interval:Int,private val realListener: View.OnClickListener?= null) : View.OnClickListener {
    /**
     * Time of the last accepted click; starting at 0 lets the first click through.
     */
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        // Every click is reported, including ones later rejected as too fast.
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        val curClickTime = System.currentTimeMillis()
        //两次间隔时间超过interval才执行回调
        if (curClickTime - lastClickTime > interval) {
            // Only accepted clicks reset the window: with interval 500, clicks at 1000 and 1400 ms
            // accept the first and reject the second, and a click at 1600 passes because it is
            // compared with 1000.
            lastClickTime = curClickTime
            if (realListener != null){
                realListener.onClick(v)
            }else{
                onClickProxy(v)
            }
        }else{
            //对于被快速点击的回调,提供了一个回调出去
            onClickTooFast(v)
        }
    }

    open fun onClickProxy(v: View){}

    open fun onClickTooFast(v: View){}

}
