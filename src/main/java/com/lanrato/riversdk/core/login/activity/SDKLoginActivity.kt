/*
 * Hosts one login-related view at a time. The presenter, created with this activity as its
 * LoginView, calls the show methods, and each one swaps the content view through showView. A shown
 * view that implements IView gets the activity's lifecycle callbacks and activity results until it
 * is replaced, and it is destroyed first when that happens.
 */
package com.lanrato.riversdk.core.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.view.IView
import com.lanrato.riversdk.login3.LoginPresenter
import com.lanrato.riversdk.login4.LoginViewFactory
import com.lanrato.riversdk.login5.LoginView
import com.lanrato.riversdk.resource2.ResourceRegistry

/**
 * Hosts the SDK login screens: the login view built by the UI adapter, and the email, phone and
 * register views it switches to. Extra "IS_CLOSE" true forbids closing the login view with back.
 */
class SDKLoginActivity : Activity(), LoginView {

    private lateinit var presenter: LoginPresenter

    // The adapter-built view receives the activity's lifecycle
    private var hostedView: IView? = null

    /**
     * True only while the adapter's login view is current; back from any other view returns to it.
     */
    private var isLoginViewShowing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = LoginPresenter(this)
        showLoginView()
    }

    override fun showLoginView() {
        showView(ResourceRegistry.getUIAdapter().createLoginView(this, presenter))
        // Set after showView, because showView clears the flag for every view it shows.
        isLoginViewShowing = true
    }

    override fun showEmailLoginView() {
        // When the factory returns null, the current view stays on screen.
        LoginViewFactory.createPlatformLoginView(UserType.EMAIL_TYPE, this, presenter)?.let { showView(it) }
    }

    override fun showPhoneLoginView() {
        LoginViewFactory.createPlatformLoginView(UserType.PHONE_TYPE, this, presenter)?.let { showView(it) }
    }

    override fun showRegisterView() {
        showView(ResourceRegistry.getUIAdapter().createRegisterView(this, intent.extras, presenter))
    }

    private fun showView(view: View) {
        // The outgoing view is destroyed before the new one is set, and onCreate runs after
        // setContentView; a view that is not an IView gets no lifecycle calls.
        hostedView?.onDestroy(this)
        hostedView = view as? IView
        isLoginViewShowing = false
        setContentView(view)
        hostedView?.onCreate(this)
    }

    /**
     * Super is never called, so back never finishes the activity here. On the login view it calls
     * presenter.cancelLogin unless IS_CLOSE is true, and in that case back does nothing.
     */
    override fun onBackPressed() {
        if (!isLoginViewShowing) {
            showLoginView()
        } else if (!intent.getBooleanExtra("IS_CLOSE", false)) {
            presenter.cancelLogin(this)
        }
    }

    override fun onStart() {
        super.onStart()
        hostedView?.onStart(this)
    }

    override fun onRestart() {
        super.onRestart()
        hostedView?.onRestart(this)
    }

    override fun onResume() {
        super.onResume()
        hostedView?.onResume(this)
    }

    override fun onPause() {
        hostedView?.onPause(this)
        super.onPause()
    }

    override fun onStop() {
        hostedView?.onStop(this)
        super.onStop()
    }

    override fun onDestroy() {
        hostedView?.onDestroy(this)
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        hostedView?.onActivityResult(this, requestCode, resultCode, data)
    }

    companion object {
        /** Opens the login screens; resourcePath names the UI adapter, extras go to the views. */
        @JvmStatic
        fun startActivityForResult(activity: Activity, resourcePath: String?, extras: Bundle?, requestCode: Int) {
            val intent = Intent(activity, SDKLoginActivity::class.java)
            intent.putExtra("IVIEW_CLASS_PATH", resourcePath)
            if (extras != null) {
                // Added after IVIEW_CLASS_PATH, so an extras entry with that key replaces
                // resourcePath.
                intent.putExtras(extras)
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
