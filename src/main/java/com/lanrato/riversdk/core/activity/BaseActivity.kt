package com.lanrato.riversdk.core.activity

import android.app.Activity

/**
 * Base class of the SDK's own activities.
 */
open class BaseActivity : Activity()
