/*
 * Declares how a login cache is looked up, checked, saved and removed per user type, and gives
 * every implementation a UID check that reads the cache's JSON.
 */
package com.lanrato.riversdk.core.login.cache

import android.content.Context
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.logincache.LoginCache

/**
 * 用户登录缓存策略
 */
interface LoginStrategy {
    /**
     * 获取用户当前登录的已记录的登录类型列表
     * 不一定有效,不一定未过期,在有需要的时候,请调用方自行进行判断鉴别
     * [userId] 指定的ID
     */
    fun getUserTypeRecordListByUID(context: Context, userId: String): List<UserType>


    /**
     * 获取缓存
     * [uniqueId] 指定loginType下的唯一ID
     */
    fun getCache(context: Context, loginType: UserType, uniqueId: String): LoginCache?

    /**
     * 是否存在指定登录类型的缓存记录
     */
    fun hasLoginRecord(context: Context, loginType: UserType): Boolean

    /**
     * 缓存登录信息
     */
    fun saveCache(context: Context, loginType: UserType, currLoginCache: LoginCache)

    /**
     * 移除登录信息
     */
    fun deleteCacheByLoginType(context: Context, loginType: UserType)

    /**
     * Reads the UID string under the cache JSON's data object; if data is missing, the left side
     * is null, so the check is false for any uid.
     */
    fun LoginCache.isValidUid(uid: String): Boolean {
        return json().optJSONObject("data")?.optString("UID") == uid
    }
}
