package com.lanrato.riversdk.signin

import android.content.Context
import android.credentials.Credential
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import android.util.Base64
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stands in for the device's credential service, which Robolectric leaves without a binder (its
 * calls never answer). With a Google [account] signed in (the run names it), a request answers a
 * Google ID-token credential for it: the token is an unsigned JWT whose payload holds the account
 * as sub and email. With none, every request answers "no credential", or what a test sets in
 * [answer] (a cancelled picker).
 */
@Implements(android.credentials.CredentialManager::class)
class NoCredentialManager {

    @Implementation
    fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>
    ) {
        val signedIn = account
        executor.execute {
            if (signedIn == null) {
                callback.onError(GetCredentialException(answer, "No credentials available"))
            } else {
                val credential = GoogleIdTokenCredential.Builder().setId(signedIn).setIdToken(idToken(signedIn))
                    .setDisplayName(signedIn.substringBefore('@')).build()
                callback.onResult(GetCredentialResponse(Credential(credential.type, credential.data)))
            }
        }
    }

    private fun idToken(account: String): String {
        fun part(json: JSONObject) =
            Base64.encodeToString(json.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        return part(JSONObject().put("alg", "none").put("typ", "JWT")) + "." +
            part(JSONObject().put("sub", account).put("email", account)) + "."
    }

    companion object {
        /** The Google account signed in on the device; null: none. */
        @JvmStatic
        var account: String? = null

        @JvmStatic
        var answer: String = GetCredentialException.TYPE_NO_CREDENTIAL
    }
}
