package com.lanrato.riversdk.manager

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.constants3.RoleData

/**
 * Base of the managers that show SDK views over the game.
 */
abstract class ManagerBase {
    /** Role the manager currently shows its view for. */
    protected var mRoleData: RoleData? = null

    abstract fun init(context: Context)

    abstract fun show(activity: Activity?)

    abstract fun hide(activity: Activity?)

    abstract fun destroy()
}
