/*
 * Carries five display settings for a page through an intent as a Parcelable. Each field is a
 * private var with a read-only getter and its own setter.
 */
package com.lanrato.riversdk.core.webveiew.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Display options for a page opened in WebViewActivity, passed in the intent under "WEBVIEW_OPTIONS".
 */
class WebviewOptions() : Parcelable {

    private var transparent = false
    /**
     * Defaults to true, the only flag that starts on.
     */
    private var backToFinish = true
    private var hideCloseButton = false
    private var hideToolbar = false
    private var exitAnim = 0

    val isTransparent: Boolean get() = transparent
    val isBackToFinish: Boolean get() = backToFinish
    val isHideCloseButton: Boolean get() = hideCloseButton
    val isHideToolbar: Boolean get() = hideToolbar

    /** Animation resource played when the activity finishes; 0 keeps the default. */
    val exitAnimId: Int get() = exitAnim

    fun setTransparent(value: Boolean) {
        transparent = value
    }

    fun setBackToFinish(value: Boolean) {
        backToFinish = value
    }

    fun setHideCloseButton(value: Boolean) {
        hideCloseButton = value
    }

    fun setHideToolbar(value: Boolean) {
        hideToolbar = value
    }

    fun setExitAnimId(value: Int) {
        exitAnim = value
    }

    /**
     * Reads in the same order writeToParcel writes: four booleans stored as ints, where only 1
     * counts as true, then the exit animation id. Changing one order without the other shifts
     * every field.
     */
    private constructor(parcel: Parcel) : this() {
        transparent = parcel.readInt() == 1
        backToFinish = parcel.readInt() == 1
        hideCloseButton = parcel.readInt() == 1
        hideToolbar = parcel.readInt() == 1
        exitAnim = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (transparent) 1 else 0)
        dest.writeInt(if (backToFinish) 1 else 0)
        dest.writeInt(if (hideCloseButton) 1 else 0)
        dest.writeInt(if (hideToolbar) 1 else 0)
        dest.writeInt(exitAnim)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WebviewOptions> = object : Parcelable.Creator<WebviewOptions> {
            // Used by Bundle.getParcelable when IContentView reads the options from the intent
            // extras.
            override fun createFromParcel(parcel: Parcel): WebviewOptions = WebviewOptions(parcel)

            override fun newArray(size: Int): Array<WebviewOptions?> = arrayOfNulls(size)
        }
    }
}
