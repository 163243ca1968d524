package com.lanrato.riversdk.signin

import android.content.Context
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stands in for the device's credential service, which Robolectric leaves without a binder (its
 * calls never answer): no account is signed in here, so every request answers "no credential",
 * or what a test sets in [answer] (a cancelled picker).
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
        executor.execute {
            callback.onError(GetCredentialException(answer, "No credentials available"))
        }
    }

    companion object {
        @JvmStatic
        var answer: String = GetCredentialException.TYPE_NO_CREDENTIAL
    }
}
