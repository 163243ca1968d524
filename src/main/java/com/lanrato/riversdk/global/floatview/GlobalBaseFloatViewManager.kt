package com.lanrato.riversdk.global.floatview

import android.app.Activity

import com.lanrato.riversdk.a.d
import com.lanrato.riversdk.r1.p.c

import org.json.JSONObject

/**
 * @desc  : Global SDK项目-浮标管理基类，主要用于全局公用
 */
abstract class GlobalBaseFloatViewManager : c() {

  /**
   * 浮标是否关闭，直到下次重新打开
   */
  var isCloseUntilNextOpen = false

  /**
   * 开关浮标接口
   */
  open fun saveInfoAndShow(
    activity: Activity?, roleData: d?,
    jsonFunctionInfo: JSONObject?
  ) {

  }
}
