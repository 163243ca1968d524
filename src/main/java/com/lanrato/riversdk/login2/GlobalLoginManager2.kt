/*
 * Runs the username/password login flow on top of GlobalLoginManager. It chooses between cached
 * auto-login and the login screen, and sends signed credential requests for login and
 * registration. onBeforeLoginWithData and onExtraLogin build the same signed parameter Bundle,
 * post it with requestServerByCoroutine and pass the parsed JSON response to handleLoginResult. On
 * success that method saves user, bind and login data through GlobalLoginDao; on failure it
 * reports the error. Empty input or unparsable failures fall back to onBeforeLogin, which
 * relaunches SDKLoginActivity under REQUEST_CODE_SUB_FLOW.
 */
package com.lanrato.riversdk.login2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.login.GlobalLoginDao
import com.lanrato.riversdk.phone.AccountErrorChecker
import com.lanrato.riversdk.resource2.ResourceRegistry
import com.lanrato.riversdk.utils.NetworkUtils
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.utils.TimeUtils
import org.json.JSONException
import org.json.JSONObject

open class GlobalLoginManager2 : GlobalLoginManager() {

    /**
     * Starts SDKLoginActivity directly with the registry UI path; onLoginError uses it to hand
     * failure details to the screen. putExtras runs after IVIEW_CLASS_PATH is set, so a same-named
     * key in extraData replaces it. Unlike launchLoginView, it sets no IS_CLOSE flag and does not
     * reset the login state flag.
     */
    private fun startLoginActivity(activity: Activity, extraData: Bundle?) {
        val intent = Intent(activity, SDKLoginActivity::class.java)
        intent.putExtra("IVIEW_CLASS_PATH", ResourceRegistry.uiPath)
        if (extraData != null) {
            intent.putExtras(extraData)
        }
        activity.startActivityForResult(intent, REQUEST_CODE_SUB_FLOW)
    }

    /**
     * When no cached login is available, the login view is shown and the callback is not invoked
     * here.
     */
    override fun onBeforeLoginCallback(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        val canAutoLogin = isCacheLoginAvailable(activity)
        if (canAutoLogin) {
            val lastLoginType = GlobalLoginDao.getUserType(activity)
            // An empty stored type, or the NULL_TYPE string, falls back to NORMAL_TYPE, so a first
            // auto-login is treated as a normal account.
            val userType = if (StringUtils.isNotEmpty(lastLoginType) && lastLoginType != UserType.NULL_TYPE.toString()) {
                UserType.toUserType(lastLoginType)
            } else {
                UserType.NORMAL_TYPE
            }

            val dataBundle = DataBundle(4)
            // Only normal accounts carry the stored username and password; other types send an
            // empty bundle to doLoginAction.
            if (userType == UserType.NORMAL_TYPE) {
                dataBundle.putStringData("LOGIN_USERNAME", GlobalLoginDao.getUsername(activity))
                dataBundle.putStringData("LOGIN_PWD", GlobalLoginDao.getPassword(activity))
            }

            // The flag defaults to true when missing from the game config. Server-cache login also
            // needs an existing cache in GlobalLoginDao, and that path does not use dataBundle.
            val isOpenServerCache = SDKInformation.getInstance().gameConfig.getBoolData("RiverSDK.OpenServerCache", true)
            if (isOpenServerCache && GlobalLoginDao.hasLoginCache(activity)) {
                serverCacheLogin(activity, userType, callback)
            } else {
                doLoginAction(activity, userType, dataBundle, callback)
            }
        } else {
            LogHelper.i("GlobalBaseLoginManager", "doAutoLoginAction canAutoLogin=${canAutoLogin}")
            onBeforeLogin(activity)
        }
    }

    override fun onExtraLogin(
        activity: Activity,
        dataBundle: DataBundle,
        loginCallback: ResultCallback2<Map<String, String>>
    ) {
        // The network is checked first, so no request is sent offline and the caller gets error
        // 10001 with the localized notice.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            loginCallback.onError(10001, ResourceUtils.getString(activity, "g1_network_error_notice"))
            return
        }

        val username = dataBundle.getStringData("LOGIN_USERNAME", "")
        val pwd = dataBundle.getStringData("LOGIN_PWD", "")
        LogHelper.i("GlobalBaseLoginManager", "register activity = $activity username = $username")

        // With an empty username or password this returns without calling loginCallback.
        // onBeforeLoginWithData handles the same case by reopening the login view.
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(pwd)) {
            LogHelper.w("GlobalBaseLoginManager", "register the username or pwd is empty!")
            return
        }

        val thirdPlatform = "mac"
        // Sets the shared UserInformation singleton before any request, so it stays changed even
        // if registration later fails.
        UserInformation.getInstance().thirdPlatform = thirdPlatform
        val timestamp = TimeUtils.getTimeStamp()

        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        // The signature covers username, pwd, gameCode, timestamp and secret key joined in that
        // order. The same timestamp is also sent as timeStamp, so changing the order or any of the
        // values changes the sign.
        val sign = SignUtils.sign(username + pwd + gameCode + timestamp + SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY"))
        val param = Bundle(8)
        param.putString("loginName", username)
        param.putString("loginPwd", pwd)
        param.putString("timeStamp", timestamp)
        param.putString("gameCode", gameCode)
        param.putString("gameId", gameId)
        param.putString("sign", sign)
        // Posts to the registration endpoint with isRegister=true, which makes handleLoginResult
        // skip saving the login cache on success and skip clearing it on failure.
        requestServerByCoroutine(activity, EndpointUrls.sdkRegisterUrl, param, UserType.NORMAL_TYPE,
                username,  loginCallback, { result: JSONObject ->
                    handleLoginResult(activity, UserType.NORMAL_TYPE, true, username, pwd, result, loginCallback)
                }, true)
    }

    override fun onBeforeLogin(activity: Activity) {
        showLoginView(activity, null)
    }

    open fun showLoginView(activity: Activity, extraData: Bundle?) {
        // A setting of "1" allows closing, so IS_CLOSE gets the negation. For example, "0", an
        // empty value or any other value gives IS_CLOSE=true.
        val isCloseLoginView = SDKInformation.getInstance().getRiverSDKSettings(activity).allowCloseLoginView == "1"
        launchLoginView(activity, !isCloseLoginView, extraData)
    }

    /**
     * Resets the login state flag before showing the screen. If extraData is supplied, that same
     * Bundle is changed in place.
     */
    private fun launchLoginView(activity: Activity, forbidClose: Boolean, extraData: Bundle?) {
        GlobalLoginDao.setLoginStateFlag(activity, false)
        val bundle = extraData ?: Bundle()
        bundle.putBoolean("IS_CLOSE", forbidClose)
        val resourcePath = ResourceRegistry.uiPath
        SDKLoginActivity.startActivityForResult(activity, resourcePath, bundle, REQUEST_CODE_SUB_FLOW)
    }

    /**
     * Turns a server response into stored data and a callback for both login and registration.
     * isRegister decides only whether the login cache is saved or cleared.
     */
    private fun handleLoginResult(activity: Activity, userType: UserType, isRegister: Boolean, username: String,
                                  pwd: String, result: JSONObject, loginCallback: ResultCallback2<Map<String, String>>) {
        val resultCode = result.optInt("result")
        val resultMsg = result.optString("msg")
        val dataObject = result.optJSONObject("data")

        // Success needs both result==1 and a data object. For example, {"result":1} without data
        // still takes the failure branch, reporting code 1.
        if (resultCode == 1 && dataObject != null) {
            GlobalLoginDao.saveUserData(activity, userType, dataObject)
            GlobalLoginDao.saveBindInfo(activity, userType, dataObject)
            GlobalLoginDao.saveLoginInfo(activity, username, pwd, userType)
            // Registration tracking fires only when the server sets FIRST_PLAY to "1", whether the
            // call was a login or a registration.
            if ("1" == dataObject.optString("FIRST_PLAY")) {
                RiverDataMonitor.getInstance().trackSDKRegister(userType)
            }

            if (!isRegister) {
                saveLoginCache(activity, userType, username, result)
            }

            // The state flag is set only for user types that AccountErrorChecker says need a
            // check; launchLoginView resets it to false.
            if (AccountErrorChecker.isCheckRequired(userType)) {
                GlobalLoginDao.setLoginStateFlag(activity, true)
            }

            // The callback runs only after every save above, so listeners see the data already
            // persisted.
            dispatchJsonResult(activity, userType, resultMsg, dataObject, loginCallback)
        } else {
            if (!isRegister) {
                // A failed login drops the cached entry for this user type.
                clearLoginCacheForType(activity, userType)
            }
            // For this error code the server's error_code is reported instead of the result code
            val errorCode = result.optInt("error_code")
            // optInt gives 0 when error_code is missing, so a response without it reports
            // resultCode.
            if (errorCode == ERROR_CODE_NORMAL_USER_INVALID) {
                loginFailedCallback(activity, userType, isRegister, errorCode, resultMsg, dataObject, loginCallback)
            } else {
                loginFailedCallback(activity, userType, isRegister, resultCode, resultMsg, dataObject, loginCallback)
            }
        }
    }

    /**
     * Empty credentials reopen the login view instead of returning an error. Otherwise the same
     * signed Bundle as registration is posted to the login endpoint with isRegister=false.
     */
    override fun onBeforeLoginWithData(activity: Activity, dataBundle: DataBundle, loginCallback: ResultCallback2<Map<String, String>>) {
        val username = dataBundle.getStringData("LOGIN_USERNAME", "")
        val pwd = dataBundle.getStringData("LOGIN_PWD", "")
        LogHelper.i("GlobalBaseLoginManager", "normalLogin activity = $activity username = $username")
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(pwd)) {
            LogHelper.w("GlobalBaseLoginManager", "normalLogin the username or pwd is empty!")
            onBeforeLogin(activity)
            return
        }

        val thirdPlatform = "mac"
        UserInformation.getInstance().thirdPlatform = thirdPlatform
        val timestamp = TimeUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        // The signature is built the same way as in onExtraLogin; the two must stay in step if
        // either changes.
        val sign = SignUtils.sign(username + pwd + gameCode + timestamp + SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY"))
        val param = Bundle(8)
        param.putString("loginName", username)
        param.putString("loginPwd", pwd)
        param.putString("timeStamp", timestamp)
        param.putString("gameCode", gameCode)
        param.putString("gameId", gameId)
        param.putString("sign", sign)

        requestServerByCoroutine(activity, EndpointUrls.loginUrl, param, UserType.NORMAL_TYPE, username,
                loginCallback, { result: JSONObject ->
                    handleLoginResult(activity, UserType.NORMAL_TYPE, false, username, pwd, result, loginCallback)
                }
        )
    }

    /**
     * errorMsg is treated as JSON text. Parsing and re-serializing it checks that it is valid
     * before passing it on as LOGIN_FAIL_INFO.
     */
    override fun onLoginError(activity: Activity, errorCode: Int, errorMsg: String, callback: SDKCallback) {
        LogHelper.i("GlobalBaseLoginManager", "handleAutoLoginFailed errorCode = $errorCode errorMsg=$errorMsg")
        try {
            val bundle = Bundle(4)
            bundle.putString("LOGIN_FAIL_INFO", JSONObject(errorMsg).toString())
            startLoginActivity(activity, bundle)
        }catch (e: JSONException) {
            e.printStackTrace()
            ToastUtil.toastByData(activity, errorMsg, Gravity.CENTER)
            onBeforeLogin(activity)
        }
    }

    /**
     * The login view opens first, then the current userType is logged out with a no-op callback,
     * so the logout result is ignored.
     */
    override fun handleLoginErrorCode1(activity: Activity, userType: UserType, callback: ResultCallback2<Map<String, String>>) {
        onBeforeLogin(activity)
        logoutWithCallback(activity, userType, EmptyLoginCallback())
    }

    /**
     * No-op ResultCallback2 for calls whose outcome should be discarded; all three methods do
     * nothing.
     */
    class EmptyLoginCallback : ResultCallback2<Map<String, String>> {
        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
        }

        override fun onError(statusCode: Int, msg: String) {
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
        }
    }
}
