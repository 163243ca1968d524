/*
 * Declares the calls a float view makes on its presenter: function info arrives through a
 * callback, and the other methods take that info to decide display, red point and menu handling,
 * or to report a click.
 */
package com.lanrato.riversdk.contract

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo

/**
 * What the float view asks of its presenter.
 */
interface FloatViewContract {
    fun loadFunctionInfo(context: Context?, callback: ResultCallback2<FunctionInfo?>)

    fun hasRedPoint(functionInfo: FunctionInfo?): Boolean

    fun onMenuItemClick(activity: Activity, functionInfo: FunctionInfo, menuFunctionInfo: MenuFunctionInfo): Boolean

    fun reportClick(activity: Activity?, ext: String, functionName: String, functionType: String?)

    fun canShowFloatView(activity: Activity, functionInfo: FunctionInfo?): Boolean
}
