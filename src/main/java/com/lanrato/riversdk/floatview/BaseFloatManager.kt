/*
 * Base for float-entry managers on top of ManagerBase. It keeps a close-until-next-open flag and a
 * menu style number, and declares no-op hooks for role info and red-dot changes that subclasses
 * may override.
 */
package com.lanrato.riversdk.floatview

import android.app.Activity

import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.manager.ManagerBase

import org.json.JSONObject

/**
 * @Description 浮层入口管理基类
 */
abstract class BaseFloatManager : ManagerBase() {
    /***是否关闭悬浮窗直到下次打开**/
    private var closeUntilNextOpen = false

    /***悬浮窗列表的样式**/
    private var menuType = 0

    /**
     * 设置是否关闭浮窗直到下次打开
     */
    fun setCloseUntilNextOpen(isClose: Boolean) {
        // FloatViewManager checks this through isCloseUntilNextOpen and will not show the view
        // while it is true.
        closeUntilNextOpen = isClose
    }

    /**
     * 获取悬浮窗列表的样式
     */
    fun getMenuType(): Int {
        return menuType
    }

    /**
     * 是否关闭浮窗直到下次打开
     */
    fun isCloseUntilNextOpen(): Boolean {
        return closeUntilNextOpen
    }

    /**
     * 处理角色信息
     */
    open fun handleRoleInfo(activity: Activity?, roleData: RoleData?, jsonFunctionInfo: JSONObject?) {}

    /**
     * 红点状态变化
     */
    open fun onRedDotChanged(hasRedDot: Boolean){}
}
