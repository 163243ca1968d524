package com.lanrato.riversdk.locale

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts stored passwords with AES-GCM under a key derived from the device's ANDROID_ID. The
 * result is Base64 of IV + ciphertext; the standard alphabet has no '-' or ',', which the account
 * list uses as separators.
 */
class PasswordCipher private constructor() {

    private fun key(): SecretKeySpec {
        val seed = SDKInformation.getInstance().getDeviceId()
        val digest = MessageDigest.getInstance("SHA-256").digest(seed.toByteArray(Charsets.UTF_8))
        return SecretKeySpec(digest.copyOf(16), "AES")
    }

    fun encrypt(plain: String?): String {
        if (plain.isNullOrEmpty()) return ""
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key(), GCMParameterSpec(TAG_BITS, iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)))
    }

    /** Returns "" when [encrypted] is empty or cannot be decrypted with this device's key. */
    fun decrypt(encrypted: String?): String {
        if (encrypted.isNullOrEmpty()) return ""
        return try {
            val data = Base64.getDecoder().decode(encrypted)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(TAG_BITS, data, 0, IV_SIZE))
            String(cipher.doFinal(data, IV_SIZE, data.size - IV_SIZE), Charsets.UTF_8)
        } catch (e: Exception) {
            LogHelper.e(TAG, "decrypt failed: ${e.message}")
            ""
        }
    }

    companion object {
        private const val TAG = "PasswordCipher"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_SIZE = 12
        private const val TAG_BITS = 128
        private val INSTANCE = PasswordCipher()

        @JvmStatic
        fun getInstance(): PasswordCipher = INSTANCE
    }
}
