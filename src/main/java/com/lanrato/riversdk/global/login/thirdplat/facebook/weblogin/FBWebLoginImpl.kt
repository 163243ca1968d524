/*
 * Runs a browser-based Facebook login or account bind inside a proxy activity, then turns the deep
 * link the page redirects back to into a JSON result for the caller. webLogin and webBind each
 * store a callback and then start ProxyActivity with FBActivityPresenter, which loads the forward
 * URL. When the presenter receives a deep link with the expected host, or the user backs out, it
 * posts its bundle on RiverEventBus. The subscriber registered in init reads the request code from
 * that bundle and sends the server result to the matching stored callback. Each instance keeps one
 * pending login callback and one pending bind callback, and a new call replaces the older one.
 */
package com.lanrato.riversdk.global.login.thirdplat.facebook.weblogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.core.os.bundleOf

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.activity.ProxyActivity
import com.lanrato.riversdk.core.eventbus.ISubscriber
import com.lanrato.riversdk.core.eventbus.RiverEventBus
import com.lanrato.riversdk.core.eventbus.model.EventMessage
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.global.login.weblogin.BaseWebLogin
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.r1.a.z

import org.json.JSONException
import org.json.JSONObject

/**
 * FB weblogin实现类,
 */
class FBWebLoginImpl : BaseWebLogin() {

  /**
   * Set by webLogin and webBind before the web page opens, and invoked only from the event
   * subscriber.
   */
  private var loginCallbackAction: ((String) -> Unit)? = null
  private var bindCallbackAction: ((String) -> Unit)? = null

  init {
    // Subscribes once per instance, for the lifetime of the instance, so results posted by any
    // presenter reach the callbacks stored last.
    RiverEventBus.subscribe(
      object : ISubscriber<Bundle>(
        eventMsgId = WEB_SERVER_RETURN_CALLBACK_EVENT_MSG
      ) {
        override fun onReceive(t: Bundle) {
          //接收Facebook回调结果并处理
          val data = t.getString(KEY_FB_WEB_DEEP_LINK, "")
          // The request code is still in the bundle because the presenter posts the same bundle it
          // was started with. Any code other than 1 or 2 is ignored.
          when (t.getInt(KEY_WEB_REQUEST_CODE)) {
            WEB_LOGIN_REQUEST_CODE -> {
              loginCallbackAction?.invoke(getServerResult(data))
            }

            WEB_BIND_REQUEST_CODE -> {
              bindCallbackAction?.invoke(getServerResult(data))
            }
          }
        }
      })
  }

  override fun getSchemeUrl(deepLink: String): String {
    return "$deepLink://$DEEP_LINK_HOST"
  }

  /**
   * 登录时调用
   */
  override fun webLogin(
    activity: Activity, deepLink: String,
    url: String, urlParams: Bundle,
    callbackSuccessAction: ((JSONObject) -> Unit)
  ) {
    loginCallbackAction = {
      try {
        LogHelper.i("FBWebLoginImpl", "FBWebLoginImpl webLogin it=${it}")
        // When z.b accepts the string, the caller gets a generic login-failed message with code 0.
        if (z.b(it)) {
          val errorMsg = ResourceUtils.getString(
            activity,
            "r1_sdk_login_failed"
          )
          callbackSuccessAction.invoke(buildFailedJSONResult(0, errorMsg))
        } else {
          // On a server failure, the server's "msg" field is used, falling back to the localized
          // text when that field is empty.
          if (!isServerReturnSucceed(it)) {
            var errorMsg = JSONObject(it).optString("msg")
            errorMsg = errorMsg.ifEmpty {
              ResourceUtils.getString(
                activity,
                "r1_sdk_login_failed"
              )
            }
            callbackSuccessAction.invoke(buildFailedJSONResult(0, errorMsg))
          } else {
            val result = JSONObject(it)
            callbackSuccessAction.invoke(result)
            // The web view is closed only after a successful login. On failure it stays open.
            if (activity is WebViewActivity) {
              activity.finish()
            }
          }
        }
      } catch (e: JSONException) {
        // A malformed response is still reported to the caller as a failure, with the exception
        // text appended, rather than being thrown.
        LogHelper.e("FBWebLoginImpl webLogin JSONException=${e}")
        val errorMsg = ResourceUtils.getString(
          activity,
          "r1_sdk_login_failed"
        ) + ":'${e}'"
        callbackSuccessAction.invoke(buildFailedJSONResult(0, errorMsg))
      }
    }
    // The request code travels in the bundle so the subscriber can pick the callback when the
    // result returns.
    ProxyActivity.startActivity(
      activity,
      FBActivityPresenter::class.java.name,
      bundleOf(
        KEY_WEB_LOGIN_URL to getForwardUrl(url, deepLink, urlParams),
        KEY_WEB_REQUEST_CODE to WEB_LOGIN_REQUEST_CODE
      )
    )
  }

  /**
   * 绑定时调用
   */
  override fun webBind(
    activity: Activity, deepLink: String,
    url: String, urlParams: Bundle,
    callbackSuccessAction: ((JSONObject) -> Unit)
  ) {
    bindCallbackAction = {
      try {
        LogHelper.i(
          "FBWebLoginImpl",
          "FBWebLoginImpl webBind it=${it}"
        )
        if (z.b(it)) {
          callbackSuccessAction.invoke(
            buildFailedJSONResult(
              0,
              ResourceUtils.getString(
                activity,
                "r1_sdk_bind_failed"
              )
            )
          )
        } else {
          // Unlike login, bind passes the parsed JSON through without checking whether the server
          // reported success.
          callbackSuccessAction.invoke(JSONObject(it))
        }
      } catch (e: JSONException) {
        LogHelper.e(
          "FBWebLoginImpl webBind JSONException=${e}"
        )
        callbackSuccessAction.invoke(
          buildFailedJSONResult(
            0,
            ResourceUtils.getString(
              activity,
              "r1_sdk_bind_failed"
            ) + ":'${e}'"
          )
        )
      }
    }
    ProxyActivity.startActivity(
      activity,
      FBActivityPresenter::class.java.name,
      bundleOf(
        KEY_WEB_LOGIN_URL to getForwardUrl(url, deepLink, urlParams),
        KEY_WEB_REQUEST_CODE to WEB_BIND_REQUEST_CODE
      )
    )
  }

  @RiverLogger
  private class FBActivityPresenter(private val bundle: Bundle) : ProxyActivity.ProxyPresenter(bundle) {

    override fun onCreate(activity: Activity) {
      // Uses the forward URL that webLogin or webBind built.
      WebViewUtil.loadUrl(activity, bundle.getString(KEY_WEB_LOGIN_URL))
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
      super.onNewIntent(activity, intent)
      // Only intents whose URI host equals DEEP_LINK_HOST are handled. Other intents, or intents
      // without data, leave the page open.
      val uri = intent?.data?.run {
        if (host == DEEP_LINK_HOST) {
          this
        } else {
          null
        }
      }
      uri?.let {
        // Finishes the page and then posts the full deep link URI, so the subscriber can extract
        // the server result.
        activity.finish()
        //This message carries the deep link returned by Facebook, and the next step is to  parse and process it.
        bundle.putString(KEY_FB_WEB_DEEP_LINK, uri.toString())
        RiverEventBus.post(
          EventMessage(
            eventMsgId = WEB_SERVER_RETURN_CALLBACK_EVENT_MSG,
            data = bundle
          )
        )
      }
    }

    override fun onBackPressed(activity: Activity) {
      super.onBackPressed(activity)
      //Post an empty deep link when the page is left with the back key.
      bundle.putString(KEY_FB_WEB_DEEP_LINK, "")
      RiverEventBus.post(
        EventMessage(
          eventMsgId = WEB_SERVER_RETURN_CALLBACK_EVENT_MSG, data = bundle
        )
      )
    }
  }

  companion object {
    const val WEB_LOGIN_REQUEST_CODE = 1
    const val WEB_BIND_REQUEST_CODE = 2
    const val WEB_SERVER_RETURN_CALLBACK_EVENT_MSG =
      "WEB_SERVER_RETURN_CALLBACK_EVENT_MSG"
    const val KEY_WEB_REQUEST_CODE = "KEY_WEB_REQUEST_CODE"
    const val KEY_WEB_LOGIN_URL = "KEY_WEB_LOGIN_URL"
    const val KEY_FB_WEB_DEEP_LINK = "KEY_FB_WEB_DEEP_LINK"
    const val DEEP_LINK_HOST = "riversdk_fb"
  }
}
