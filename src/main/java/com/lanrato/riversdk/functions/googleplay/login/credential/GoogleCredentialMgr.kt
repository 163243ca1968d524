/*
 * Signs a user in with Google through Android Credential Manager and clears stored credential
 * state. auth checks its inputs, then asks for a Google ID token. If that finds no credential,
 * handleException falls back to the "Sign in with Google" option. Callbacks arrive on the
 * TaskExecutor's executor and are posted through runOnMainThread. From there handleSignIn turns a
 * Google ID token credential into an AuthResult, and handleException maps errors to numeric codes.
 * The authMode field tells handleException which stage failed, delAuth resets it, and every call
 * shares one cached CredentialManager.
 */
package com.lanrato.riversdk.functions.googleplay.login.credential

import android.app.Activity
import android.content.Context
import android.os.CancellationSignal
import android.os.TransactionTooLargeException
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.lanrato.riversdk.auth.AuthResult
import com.lanrato.riversdk.callback6.ResultCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.executor.TaskExecutor
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID

/**
 * google凭证
 */
@PublicApi
class GoogleCredentialMgr {

    private val TAG = "GoogleCredentialMgr"
    /**
     * Stage value for the fallback request; a NoCredentialException in this stage is reported as
     * 81000 rather than retried.
     */
    private val authModeSignIn = 1
    /**
     * Stage value for the first request; only in this stage does a NoCredentialException lead to
     * the sign-in fallback.
     */
    private val authModeGoogleId = 2

    /**
     * 0 means no stage is active. It is set to 2 when a Google ID request starts, 1 when the
     * fallback starts, and 0 by delAuth. handleException reads it after the asynchronous reply,
     * and because there is one field per instance, it reflects the most recently started request.
     */
    private var authMode: Int = 0

    /**
     * Created lazily by getCredentialManager and reused by both the sign-in and the clear paths.
     */
    private var credentialManager: CredentialManager? = null


    /**
     * The context given on the first call creates the manager, and later contexts are ignored.
     * Callers here pass the application context, so the cached manager does not hold an Activity.
     */
    fun getCredentialManager(context: Context): CredentialManager {
        LogHelper.d(TAG, "getCredentialManager context=$context")
        if (credentialManager == null) {
            credentialManager = CredentialManager.create(context)
        }
        return credentialManager!!
    }


    /**
     * A null callback makes the call log and return without reporting anything. A null activity
     * reports 81002, and a null or empty clientId reports 81003. Otherwise the flow always starts
     * with the Google ID option, not the sign-in option.
     */
    fun auth(activity: Activity?, clientId: String?, authCallback: ResultCallback<AuthResult>?) {
        LogHelper.d(TAG, "auth activity=$activity clientId=$clientId authCallback=$authCallback")

        if (authCallback == null) {
            LogHelper.e(TAG, "authCallback is null!")
            return
        }

        if (activity == null) {
            LogHelper.e(TAG, "activity is null!")
            authCallback.onFailed(81002, "Unknown internal error.")
            return
        }

        if (clientId.isNullOrEmpty()) {
            LogHelper.e(TAG, "clientId is null or empty!")
            authCallback.onFailed(81003, "Unknown internal error.")
            return
        }

        authByGetGoogleIdOption(activity, clientId, authCallback)
    }

    private fun authByGetGoogleIdOption(
        activity: Activity,
        clientId: String,
        authCallback: ResultCallback<AuthResult>?
    ) {
        LogHelper.d(
            TAG,
            "authByGetGoogleIdOption activity=$activity clientId=$clientId authCallback=$authCallback"
        )

        // Set before the request is sent, so the later onError path treats this as the first stage
        // and may retry with the sign-in option.
        authMode = authModeGoogleId

        // Stays empty if genNonce throws, and the option is then built without a nonce instead of
        // failing the login.
        var nonce = ""
        try {
            nonce = genNonce()
        } catch (e: Exception) {
            // default nonce
        }
        // Restricts the request to accounts already authorized for this server client ID. A user
        // without one typically gets NoCredentialException, which is what triggers the fallback
        // stage.
        val helper = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(true)
            .setAutoSelectEnabled(true)
            .setServerClientId(clientId)
        val option = if (nonce.isNotEmpty()) {
            helper.setNonce(nonce).build()
        } else {
            helper.build()
        }

        val request: GetCredentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(option)
            .build()
        getCredentialAsync(activity, clientId, request, authCallback)
    }


    /**
     * Second stage, reached only through switchSignInOption. It reuses the same clientId and
     * callback, and builds its nonce the same way as the first stage.
     */
    private fun authBySignInOption(
        activity: Activity,
        clientId: String,
        authCallback: ResultCallback<AuthResult>?
    ) {
        LogHelper.d(
            TAG,
            "authBySignInOption activity=$activity clientId=$clientId authCallback=$authCallback"
        )

        // Moving to mode 1 stops the retry: another NoCredentialException now ends in 81000
        // instead of starting this stage again.
        authMode = authModeSignIn

        var nonce = ""
        try {
            nonce = genNonce()
        } catch (e: Exception) {
            // default nonce
        }
        val helper = GetSignInWithGoogleOption.Builder(clientId)
        val option: GetSignInWithGoogleOption = if (nonce.isNotEmpty()) {
            helper.setNonce(nonce).build()
        } else {
            helper.build()
        }
        val request: GetCredentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(option)
            .build()
        getCredentialAsync(activity, clientId, request, authCallback)
    }


    private fun getCredentialAsync(
        activity: Activity,
        clientId: String,
        request: GetCredentialRequest,
        authCallback: ResultCallback<AuthResult>?
    ) {
        LogHelper.d(
            TAG,
            "getCredentialAsync activity=$activity clientId=$clientId request=$request authCallback=$authCallback"
        )

        // The manager is built from the application context, while the Activity itself is still
        // passed to getCredentialAsync to host the account picker.
        val context: Context = activity.applicationContext
        val credentialManager: CredentialManager = getCredentialManager(context)

        // 用户取消
        val cancellationSignal = CancellationSignal()
        // Reports a cancel to the caller only if this signal is cancelled. The listener does not
        // go through taskExecutor.runOnMainThread.
        cancellationSignal.setOnCancelListener {
            LogHelper.d(TAG, "getCredentialAsync\$lambda\$0 this\$0=$this \$authCallback=$authCallback")
            LogHelper.i(TAG, "getCredentialAsync onCancel")
            authCallback?.onCancel("activity is cancelled by the user.")
        }

        // Credential Manager delivers results on this executor. Each result is then posted with
        // runOnMainThread, so handleSignIn and handleException run there rather than on the
        // executor thread.
        val taskExecutor = TaskExecutor.getInstance()
        val executor = taskExecutor.getExecutorService()
        credentialManager.getCredentialAsync(
            activity,
            request,
            cancellationSignal,
            executor,
            object : CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
                override fun onResult(result: GetCredentialResponse) {
                    taskExecutor.runOnMainThread {
                        handleSignIn(result, authCallback)
                    }
                }

                // activity and clientId are passed along so handleException can issue the fallback
                // request with the same inputs.
                override fun onError(e: GetCredentialException) {
                    e.printStackTrace()
                    taskExecutor.runOnMainThread {
                        handleException(activity, clientId, e, authCallback)
                    }
                }
            }
        )
    }

    /**
     * Accepts only a CustomCredential of the Google ID token type. Any other credential reports
     * 81006, a token that cannot be parsed reports 81005, and a parsed credential without an ID
     * token reports 81004.
     */
    fun handleSignIn(result: GetCredentialResponse, authCallback: ResultCallback<AuthResult>?) {
        LogHelper.d(TAG, "handleSignIn result=$result authCallback=$authCallback")

        // Handle the successfully returned credential.
        val credential = result.credential
        if (result.credential is CustomCredential) {
            if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                try {
                    val googleIdTokenCredential = GoogleIdTokenCredential
                        .createFrom(credential.data)
                    // A missing profile picture becomes an empty avatarUri string rather than
                    // null, and displayName and id are copied unchanged.
                    val authResult = AuthResult(
                        name = googleIdTokenCredential.displayName,
                        avatarUri = googleIdTokenCredential.profilePictureUri?.toString()
                            ?: "",
                        id = googleIdTokenCredential.id,
                        idToken = googleIdTokenCredential.idToken
                    )

                    // Success is reported only when AuthResult.hasIdToken() returns true, so a
                    // parsed credential alone is not enough.
                    if (authResult.hasIdToken()) {
                        authCallback?.onSuccess(authResult)
                    } else {
                        authCallback?.onFailed(81004, "Unknown internal error.")
                    }

                } catch (e: GoogleIdTokenParsingException) {
                    LogHelper.e(
                        TAG,
                        "Received an invalid google id token response",
                        e
                    )
                    // Uses the parsing exception's message, or its toString when the message is
                    // null.
                    authCallback?.onFailed(81005, e.message ?: e.toString())
                }
            } else {
                // Catch any unrecognized custom credential type here.
                LogHelper.e(TAG, "Unexpected type of credential1")
                authCallback?.onFailed(81006, "Unexpected type of credential.")
            }
        } else {
            // Catch any unrecognized credential type here.
            LogHelper.e(TAG, "Unexpected type of credential2")
            authCallback?.onFailed(81006, "Unexpected type of credential.")
        }
    }


    /**
     * Clears the stored credential state through the shared manager. authMode is reset before the
     * activity check, so even a call rejected with 81002 ends any pending stage. Success always
     * reports the value 1.
     */
    fun delAuth(activity: Activity?, delAuthCallback: ResultCallback<Int>?) {
        LogHelper.d(TAG, "delAuth activity=$activity delAuthCallback=$delAuthCallback")

        authMode = 0

        if (activity == null) {
            LogHelper.e(TAG, "activity is null!")
            delAuthCallback?.onFailed(81002, "Unknown internal error.")
            return
        }

        val cancellationSignal = CancellationSignal()
        // The cancel path reports onCancel directly, without the runOnMainThread step that the
        // result and error paths use.
        cancellationSignal.setOnCancelListener {
            LogHelper.d(TAG, "delAuth\$lambda\$1 this\$0=$this \$delAuthCallback=$delAuthCallback")
            LogHelper.i(TAG, "clearCredentialStateAsync onCancel")
            delAuthCallback?.onCancel("activity is cancelled by the user.")
        }

        val context: Context = activity.applicationContext
        val credentialManager: CredentialManager = getCredentialManager(context)

        val request = ClearCredentialStateRequest()

        val taskExecutor = TaskExecutor.getInstance()
        val executor = taskExecutor.getExecutorService()
        credentialManager.clearCredentialStateAsync(
            request,
            cancellationSignal,
            executor,
            object : CredentialManagerCallback<Void?, ClearCredentialException> {
                override fun onResult(result: Void?) {
                    taskExecutor.runOnMainThread {
                        delAuthCallback?.onSuccess(1)
                    }
                }

                override fun onError(e: ClearCredentialException) {
                    e.printStackTrace()
                    taskExecutor.runOnMainThread {
                        // Failures to clear use a code of their own, 81100, with the error message
                        // when present and toString otherwise.
                        delAuthCallback?.onFailed(81100, (e.errorMessage?.toString()) ?: e.toString())
                    }
                }
            }
        )
    }


    /**
     * Hashes a random UUID string with SHA-256 and hex-encodes the result. The 32-byte digest
     * gives 64 lowercase hex characters. %02x prints a negative byte as its unsigned value, so
     * byte -1 becomes "ff" and each byte always takes two characters.
     */
    @Throws(NoSuchAlgorithmException::class)
    private fun genNonce(): String {
        LogHelper.d(TAG, "genNonce")

        val uuid = UUID.randomUUID().toString()
        val bytes = uuid.toByteArray()
        val md = MessageDigest.getInstance("SHA-256")
        val digest = md.digest(bytes)
        var result = ""
        for (i in digest.indices) {
            result += String.format("%02x", digest[i])
        }
        return result
    }

    /**
     * NoCredentialException and TransactionTooLargeException retry with the sign-in option only
     * while authMode is the Google ID stage. In any other mode a NoCredentialException reports
     * 81000, and a TransactionTooLargeException produces no callback here.
     */
    private fun handleException(
        activity: Activity,
        clientId: String,
        e: Exception,
        authCallback: ResultCallback<AuthResult>?
    ) {
        LogHelper.d(
            TAG,
            "handleException activity=$activity clientId=$clientId e=$e authCallback=$authCallback"
        )

        // The exception's type is checked before its message text. For example, a
        // NoCredentialException in mode 2 calls switchSignInOption, while the same exception in
        // mode 1 reports 81000.
        if (e is NoCredentialException) {
            // no credential
            if (authMode == authModeGoogleId) {
                switchSignInOption(activity, clientId, authCallback, e)
            } else {
                authCallback?.onFailed(81000, e.errorMessage?.toString() ?: e.toString())
            }
        } else if (e is TransactionTooLargeException) {
            if (authMode == authModeGoogleId) {
                switchSignInOption(activity, clientId, authCallback, e)
            }
        } else if (e is CreateCredentialCancellationException || e is GetCredentialCancellationException) {
            // Cancellation exceptions go to onCancel instead of onFailed. A GetCredentialException
            // supplies its errorMessage, and any other type supplies its toString.
            authCallback?.onCancel((e as? GetCredentialException)?.errorMessage?.toString() ?: e.toString())
        } else if (e.message?.contains("Passkey registration or retrieval was canceled by the user.") == true) {
            authCallback?.onCancel(e.message ?: e.toString())
        } else if (e.message?.contains("please ensure the desired provider dependencies are added") == true) {
            authCallback?.onFailed(81007, (e as? GetCredentialException)?.errorMessage?.toString() ?: e.toString())
        } else {
            // Any error not matched above reports 81000, with the same message fallback as the
            // cancellation branch.
            authCallback?.onFailed(81000, (e as? GetCredentialException)?.errorMessage?.toString() ?: e.toString())
        }
    }

    /**
     * If activity is null or clientId is null or empty, the original exception is reported as
     * 81000 and no second request is made. Otherwise the sign-in stage starts with the same
     * callback, so the caller sees only the result of that stage.
     */
    private fun switchSignInOption(
        activity: Activity?,
        clientId: String?,
        authCallback: ResultCallback<AuthResult>?,
        originalException: Exception
    ) {
        LogHelper.d(
            TAG,
            "switchSignInOption activity=$activity clientId=$clientId authCallback=$authCallback originalException=$originalException"
        )
        LogHelper.i(TAG, "switchSignInOption")

        if (activity == null || clientId.isNullOrEmpty()) {
            LogHelper.e(TAG, "activity is null or clientId is null or empty!")
            authCallback?.onFailed(
                81000,
                (originalException as? GetCredentialException)?.errorMessage?.toString() ?: originalException.toString()
            )
            return
        }

        authBySignInOption(activity, clientId, authCallback)
    }
}
