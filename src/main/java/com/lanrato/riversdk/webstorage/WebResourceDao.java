/*
 * Persists a resource list, a resource version, an HTML list and a first-login flag through
 * PrefsUtils in one named store. The typed getters and setters of KeyValueStore all pass the same
 * storageName, and the named helpers wrap them with fixed keys and defaults.
 */
package com.lanrato.riversdk.webstorage;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.constants3.KeyValueStore;
import com.lanrato.riversdk.utils.PrefsUtils;

public class WebResourceDao implements KeyValueStore {

    public static final String TAG = "WebResourceDao";

    /**
     * Static and not final, so every instance reads and writes the same store, and assigning it
     * from a subclass or this package moves all of them to another store at once.
     */
    protected static String storageName = "RIVERSDK_WEB_STORAGE";

    private static final String PREF_RESOURCE_LIST = "PREF_RESOURCE_LIST";
    private static final String PREF_RESOURCE_VERSION = "PREF_RESOURCE_VERSION";

    private static final String PREF_HTML_LIST = "PREF_HTML_LIST";
    private static final String PREF_FIRST_LOGIN_WEB_FLAG = "PREF_FIRST_LOGIN_WEB_FLAG";


    public WebResourceDao() {
    }

    public void setResourceVersion(Context context, int version){
        setInt(context, PREF_RESOURCE_VERSION, version);
    }

    public void setResourceList(Context context, String json) {
        setString(context, PREF_RESOURCE_LIST, json);
    }

    public String getResourceList(Context context) {
       // Returns an empty string, not null, when no list was saved.
       return getString(context, PREF_RESOURCE_LIST, "");

    }

    public int getResourceVersion(Context context){
        // Returns 0 until a version is saved, so any saved positive version compares greater.
        return getInt(context, PREF_RESOURCE_VERSION, 0);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return PrefsUtils.getBoolean(context, storageName, key, defaultValue);
    }


    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return PrefsUtils.getInt(context, storageName, key, defaultValue);
    }


    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return PrefsUtils.getLong(context, storageName, key,defaultValue);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return PrefsUtils.getString(context, storageName, key,defaultValue);
    }

    @Override
    public void setBool(Context context,String key, boolean value) {
        PrefsUtils.putBoolean(context, storageName, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        // Hands the whole bundle to PrefsUtils with the shared store name and no key of its own.
        PrefsUtils.putBundle(context, storageName, bundle);
    }

    @Override
    public void setInt(Context context,String key, int value) {
        PrefsUtils.putInt(context, storageName, key, value);
    }

    @Override
    public void setLong(Context context,String key, long value) {
        PrefsUtils.putLong(context, storageName, key, value);
    }

    @Override
    public void setString(Context context,String key, String value) {
        PrefsUtils.putString(context, storageName, key, value);
    }


    /**
     *   @param json  html list resource
     */
    public void setHtmlList(Context context, String json) {
        setString(context, PREF_HTML_LIST, json);
    }

    public String getHtmlList(Context context) {
        return getString(context, PREF_HTML_LIST, "");
    }

    public void setFirstLoginWebFlag(Context context, boolean flag){
        setBool(context, PREF_FIRST_LOGIN_WEB_FLAG, flag);
    }

    public boolean isFirstLoginWebFlag(Context context){
        // Defaults to true, so the flag reads as set until setFirstLoginWebFlag stores false.
        return  getBool(context, PREF_FIRST_LOGIN_WEB_FLAG, true);
    }
}
