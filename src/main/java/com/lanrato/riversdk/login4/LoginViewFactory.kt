/*
 * Decides which login and bind options to offer and builds the matching login UI, using the
 * thirdLoginList that UserBindInfo.loadSettings returns for a context. Each query calls
 * loadSettings afresh, and the class holds no state of its own. Phone options also need
 * PhoneManager's allow flag to be on. The two create methods map a UserType to a button or a full
 * login view and return null for types they do not handle.
 */
package com.lanrato.riversdk.login4

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.captcha.model.UserBindInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.global.login.view.BasePlatformLoginView
import com.lanrato.riversdk.global.login.view.GlobalEmailLoginView
import com.lanrato.riversdk.global.login.view.GlobalPhoneLoginView
import com.lanrato.riversdk.global.login.view.platform.BaseAuthorizedLoginButton
import com.lanrato.riversdk.global.login.view.platform.EmailAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.FbAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.GoogleAuthrizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.GuestAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.HuaweiAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.LineAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.NaverAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.PhoneAuthorizedLoginBtn
import com.lanrato.riversdk.global.login.view.platform.TWAuthorizedLoginBtn
import com.lanrato.riversdk.login3.LoginPresenter
import com.lanrato.riversdk.phone.PhoneManager
import com.lanrato.riversdk.thirdparty.ThirdPartyChecker

class LoginViewFactory {

    /**
     * Every member lives in the companion object, so callers use them without an instance.
     */
    companion object {

        fun isShowPhoneLogin(context: Context) : Boolean {
            // Phone login shows only when the PhoneManager flag is on and the configured list
            // holds PHONE_TYPE's enum name.
            if (PhoneManager.getAllowPhoneLoginState()) {
                val thirdLogins : List<String>? = getThirdLoginTypeArray(context)
                // Comparing with true makes a null list give false instead of null.
                return thirdLogins?.contains(UserType.PHONE_TYPE.name) == true
            }

            return false
        }

        fun isShowEmailLogin (context: Context) : Boolean {
            // Email, unlike phone, needs only the list entry; a null list gives false.
            return getThirdLoginTypeArray(context)?.contains(UserType.EMAIL_TYPE.name) ?: false
        }

        /**
         * Generic form of the checks above, matching the list against the enum constant's name,
         * such as "GOOGLE_TYPE".
         */
        fun containSupportLoginType(context: Context, userType: UserType) : Boolean {
            val supportLogins = getThirdLoginTypeArray(context)
            return if (supportLogins != null) {
                supportLogins.contains(userType.name)

            } else {
                false
            }
        }


        fun getThirdLoginTypeArray(context: Context): List<String>? {
            // Entries are compared with UserType enum names elsewhere in this class, so the stored
            // strings must match those names exactly.
            return UserBindInfo.loadSettings(context).thirdLoginList
        }

        /**
         * Turns each configured entry, via UserType.toUserType, into a short bind code in list
         * order. Types without a branch add nothing. A null list gives an empty result. Repeated
         * entries give repeated codes, because nothing removes duplicates.
         */
        fun getSupportBindType(context: Context) : List<String> {
            val ret: MutableList<String> = mutableListOf()
            getThirdLoginTypeArray(context)?.forEach {
                val userType = UserType.toUserType(it)
                when (userType) {
                    UserType.FACEBOOK_TYPE -> {
                        ret.add("fb")
                    }

                    UserType.LINE_TYPE -> {
                        ret.add("ln")
                    }

                    UserType.NAVER_TYPE -> {
                        ret.add("nv")
                    }

                    UserType.HUAWEI_TYPE -> {
                        ret.add("hw")
                    }

                    UserType.GOOGLE_TYPE -> {
                        ret.add("gp")
                    }

                    UserType.TWITTER_TYPE -> {
                        // Twitter's code is added only when ThirdPartyChecker.isSupported returns
                        // false.
                        if (!ThirdPartyChecker.isSupported(context)) {
                            ret.add("tw")
                        }
                    }

                    UserType.EMAIL_TYPE -> {
                        ret.add("em")
                    }

                    UserType.PHONE_TYPE -> {
                        // Uses the same flag as isShowPhoneLogin, so phone binding and phone login
                        // appear or disappear together.
                        if (PhoneManager.getAllowPhoneLoginState()) {
                            ret.add("ph")
                        }
                    }

                    UserType.MIGRATE_CODE -> {
                        ret.add("mg")
                    }

                    UserType.VK_TYPE -> {
                        ret.add("vk")
                    }

                    else -> {

                    }
                }
            }

            return ret
        }

        /**
         * Takes a nullable context, unlike the other readers, and passes it straight to
         * loadSettings.
         */
        fun getPhoneAreaCodeArray(context: Context?): List<String>? {
            return UserBindInfo.loadSettings(context).phoneAreaCodeList
        }

        /**
         * 根据用户类型，创建第三方账号登录按钮
         * @param userType 用户类型
         * @param context 用户上下文
         */
        fun createLoginButton(
            userType: UserType?,
            context: Context,
            presenter: LoginPresenter,
            callback: ResultCallback2<Map<String, String>>
        ): BaseAuthorizedLoginButton? {
            // ANYNOMOUS_TYPE gets a guest button here, although getSupportBindType gives it no
            // code. MIGRATE_CODE and VK_TYPE get bind codes there but no button here.
            return when (userType) {
                UserType.FACEBOOK_TYPE -> FbAuthorizedLoginBtn(context, presenter, callback)
                UserType.ANYNOMOUS_TYPE -> GuestAuthorizedLoginBtn(context, presenter, callback)
                UserType.LINE_TYPE -> LineAuthorizedLoginBtn(context, presenter, callback)
                UserType.NAVER_TYPE -> NaverAuthorizedLoginBtn(context, presenter, callback)
                UserType.HUAWEI_TYPE -> HuaweiAuthorizedLoginBtn(context, presenter, callback)
                UserType.GOOGLE_TYPE -> GoogleAuthrizedLoginBtn(context, presenter, callback)
                UserType.TWITTER_TYPE -> TWAuthorizedLoginBtn(context, presenter, callback)
                UserType.EMAIL_TYPE -> EmailAuthorizedLoginBtn(context, presenter, callback)
                UserType.PHONE_TYPE -> PhoneAuthorizedLoginBtn(context, presenter, callback)            // 手机号登录
                else -> {
                    // A null userType also lands here, so callers must handle a null button.
                    null
                }
            }
        }

        /**
         * 如果是Email或者Phone登录，那么我们需要Email或者Phone登录的UI
         */
        fun createPlatformLoginView(
            userType: UserType?,
            context: Activity,
            presenter: LoginPresenter
        ): BasePlatformLoginView? {
            // This needs an Activity rather than a plain Context, because the views are built from
            // one.
            return when (userType) {
                UserType.EMAIL_TYPE -> GlobalEmailLoginView(
                    context,
                    presenter
                )               // 创建global版本的email登录

                UserType.PHONE_TYPE -> GlobalPhoneLoginView(
                    context,
                    presenter
                )   // 手机号登录

                else -> {
                    // Only EMAIL_TYPE and PHONE_TYPE have a dedicated view; every other type, and
                    // null, gives null.
                    null
                }
            }
        }
    }




}
