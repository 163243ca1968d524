/*
 * Supplies BaseHostManager with the global-region host configuration: domain lists, the host
 * registry, the mapping between numeric domain functions and domain names, and which request paths
 * are exempt. Function codes and domain names are linked only through getFunctionName and
 * getDomainFunction, so a new domain must be added to both. upgradeHost sends a signed POST to the
 * host upgrade endpoint and unwraps the server's data object for the caller. Brand paths are fixed
 * at construction and consulted through isExemptPath.
 */
package com.lanrato.riversdk.hosts

import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.hostdr.BaseHostManager
import com.lanrato.riversdk.request.RequestManager
import com.lanrato.riversdk.request.RequestTask
import com.lanrato.riversdk.utils.TimeUtils
import com.lanrato.riversdk.sign.SignUtils

import org.json.JSONObject

internal class HostManager : BaseHostManager {

    private val tag = "GlobalHostManager"

    /**
     * 品牌业务路径
     */
    private val brandPaths = HashSet<String>()

    /**
     * Entries are matched exactly or as suffixes by isBrandPath. One entry starts with a slash, so
     * it only matches paths that have that slash before "center".
     */
    init {
        //品牌业务配置
        brandPaths.add("center/servicePrivicy/service")
        brandPaths.add("center/servicePrivicy/privicy")
        brandPaths.add("login/dirLogin")
        brandPaths.add("/center/user_info/completion_url")
        brandPaths.add("web_facebook/sdk_login")
        brandPaths.add("web_facebook/sdk_bind")
        brandPaths.add("web_twitter/sdk_bind")
        brandPaths.add("web_twitter/sdk_login")
    }

    /**
     * Resolves functions 1, 7 and 5 to gpassport, geventsapi and gstore, in that order;
     * getFallbackDomains returns the same list.
     */
    override fun getDomains(): List<String> {
        return listOf(
                getFunctionName(1),
                getFunctionName(7),
                getFunctionName(5)
        )
    }

    override fun getFallbackDomains(): List<String> {
        return listOf(
                getFunctionName(1),
                getFunctionName(7),
                getFunctionName(5)
        )
    }

    override fun getGameTag(): String {
        return "acmeplay"
    }

    override fun getDefaultHost(): String {
        return "primary-api.example"
    }

    override fun getSignKey(): String {
        return "YOUR_SIGN_KEY"
    }

    /**
     * Registers two API hosts keyed by host name, with HostInfo numbers 9 and 6, and three static
     * hosts; an existing key in apiHostInfos is overwritten.
     */
    override fun registerHosts(apiHostInfos: MutableMap<String, HostInfo>, staticHosts: MutableSet<String>) {
        apiHostInfos["primary-api.example"] = HostInfo(9, "primary-api.example")
        apiHostInfos["secondary-api.example"] = HostInfo(6, "secondary-api.example")
        staticHosts.add("static-one.example")
        staticHosts.add("static-two.example")
        staticHosts.add("static-three.example")

    }

    override fun getTopLevelDomain(): String {
        return "com"
    }

    /**
     * Inverse of getFunctionName for the names listed here; a null or unknown domain gives -1, and
     * "gcollect", for example, gives 11.
     */
    override fun getDomainFunction(domain: String?): Int {
        return when (domain) {
            "gstore" -> 5
            "gsupport" -> 2
            "gpassport" -> 1
            "gfbapps" -> 4
            "geventsapi" -> 7
            "gcollect" -> 11
            "gcollectdata" -> 8
            "metadata" -> 12

            else -> -1
        }
    }

    /**
     * Codes not listed, such as 6, give an empty string rather than null.
     */
    override fun getFunctionName(function: Int): String {
        return when (function) {
            1 -> "gpassport"
            2 -> "gsupport"
            3 -> "gabres"
            5 -> "gstore"
            4 -> "gfbapps"
            11 -> "gcollect"
            7 -> "geventsapi"
            8 -> "gcollectdata"
            12 -> "metadata"
            else -> ""
        }
    }


    /**
     * Function 3 is exempt whatever the path. Any other function is exempt only for a brand path,
     * so a null path with function 1 is not exempt.
     */
    override fun isExemptPath(domainFunction: Int, path: String?): Boolean {
        return domainFunction == 3 || isBrandPath(path)
    }

    override fun upgradeHost(sld: String?, callback: ResultCallback<JSONObject?>) {
        //包名
        val packageName = SDKInformation.getInstance().getPackageName()
        //包版本号
        val packageVersion = SDKInformation.getInstance().getPackageVersion()

        //时间戳
        val timeStamp = TimeUtils.getTimeStamp()
        //android id
        val androidId = SDKInformation.getInstance().getDeviceId()
        //游戏ID
        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")

        //参数拼接
        val signStr = packageName + androidId + gameId + timeStamp + packageVersion + SDKInformation.getInstance().gameConfig.getStringData(
                "SECRETKEY")

        // The sign string concatenates packageName, androidId, gameId, timeStamp, packageVersion
        // and the configured secret in that order, and reordering it changes the sign.
        val bundle = Bundle(8)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("gameId", gameId)
        bundle.putString("packageName", packageName)
        bundle.putString("packageVersion", packageVersion)
        bundle.putString("sign", SignUtils.sign(signStr))

        //创建请求实体类
        val entity = RequestEntity.obtain(bundle)

        //发送请求
        val requestManager = RequestManager.getInstance()
        val requestTask = RequestTask.obtain()
        // Function 1 resolves to the gpassport domain through getFunctionName.
        requestTask.setDomainFunction(1)
        requestTask.setUrl(EndpointUrls.hostUpgradeUrl)
        //请求实体类
        requestTask.setRequestEntity(entity)
        requestTask.setRequestMethod(RequestTask.METHOD_POST)
        //回调
        requestTask.callback = object : ResultCallback<JSONObject> {
            override fun callbackSuccess(result: JSONObject?) {
                // Success needs "result" to be exactly 1, and then the "data" object, or null if
                // absent, is passed on. Otherwise the server's msg goes to callbackError. Because
                // optString returns an empty string for a missing key, the "hostUpgrade failed"
                // text appears only when the whole response is null.
                val resultCode = result?.optInt("result")
                //成功
                if (null != resultCode && resultCode == 1) {
                    //返回数据
                    val dataJson = result?.optJSONObject("data")
                    LogHelper.i(tag, "hostUpgrade callbackSuccess data:$dataJson")
                    callback.callbackSuccess(dataJson)
                } else {
                    LogHelper.w(tag, "hostUpgrade callbackFailed msg:${result?.optString("msg")}")
                    callback.callbackError(result?.optString("msg") ?: "hostUpgrade failed")
                }
            }

            override fun callbackError(error: String) {
                // Transport errors are forwarded unchanged.
                callback.callbackError(error)
            }
        }

        requestManager.execute(requestTask)
    }

    /**
     * 判断是否为品牌业务路径
     */
    private fun isBrandPath(path: String?): Boolean {
        // An exact set lookup comes first, then a suffix scan over every entry. For example,
        // "api/v1/login/dirLogin" matches "login/dirLogin" by suffix. A null or empty path is
        // never a brand path, and the isNullOrEmpty check lets path be used as non-null below.
        if (!path.isNullOrEmpty()) {
            if (brandPaths.contains(path)) {
                return true
            } else {
                brandPaths.forEach {
                    if (path.endsWith(it)) {
                        return true
                    }
                }
            }
        }
        return false
    }


}
