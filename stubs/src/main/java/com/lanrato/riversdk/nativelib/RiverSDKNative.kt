// Stands in for the Kotlin binding of the native library RiverSDKNative (not available): same calls, done with JDK ciphers.
package com.lanrato.riversdk.nativelib

import android.content.Context
import com.lanrato.riversdk.core.model.SDKInformation
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object RiverSDKNative {

    private const val KEY_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    private const val GCM_IV_LENGTH = 12
    private const val GCM_TAG_BITS = 128

    private val random = SecureRandom()

    /** MD5 hex of the url followed by the params sorted by key as "k=v" joined with "&". */
    @JvmStatic
    fun getMD5ForHttpRequest(url: String, map: HashMap<String, String>): String {
        val text = url + map.entries.sortedBy { it.key }.joinToString("&") { "${it.key}=${it.value}" }
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    /** A random 16-character AES key. */
    @JvmStatic
    fun genNetEncryptV3AESKey(url: String, type: Int): String {
        return (1..16).map { KEY_CHARS[random.nextInt(KEY_CHARS.length)] }.joinToString("")
    }

    /** Base64 of the 12-byte iv followed by the AES/GCM cipher text; "" when it cannot encrypt. */
    @JvmStatic
    fun netEncryptForV3(url: String, data: String, aesKey: String): String {
        return try {
            val iv = ByteArray(GCM_IV_LENGTH).also { random.nextBytes(it) }
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(aesKey.toByteArray(Charsets.UTF_8), "AES"), GCMParameterSpec(GCM_TAG_BITS, iv))
            Base64.getEncoder().encodeToString(iv + cipher.doFinal(data.toByteArray(Charsets.UTF_8)))
        } catch (e: GeneralSecurityException) {
            ""
        } catch (e: IllegalArgumentException) {
            ""
        }
    }

    /** Reverses netEncryptForV3; data that does not decrypt comes back unchanged. */
    @JvmStatic
    fun netDecryptForV3(url: String, data: String, aesKey: String): String {
        return try {
            val bytes = Base64.getMimeDecoder().decode(data)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val spec = GCMParameterSpec(GCM_TAG_BITS, bytes, 0, GCM_IV_LENGTH)
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(aesKey.toByteArray(Charsets.UTF_8), "AES"), spec)
            String(cipher.doFinal(bytes, GCM_IV_LENGTH, bytes.size - GCM_IV_LENGTH), Charsets.UTF_8)
        } catch (e: GeneralSecurityException) {
            data
        } catch (e: IllegalArgumentException) {
            data
        }
    }

    /**
     * Base64 of the AES key encrypted with the game's RSA public key (RSA_SECRETKEY); "" when
     * there is no usable key.
     */
    @JvmStatic
    fun encryptNetV3AESKey(context: Context?, aesKey: String): String {
        val publicKey = SDKInformation.getInstance().gameConfig.getStringData("RSA_SECRETKEY")
        if (publicKey.isEmpty()) {
            return ""
        }
        return try {
            val keySpec = X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey))
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(keySpec))
            Base64.getEncoder().encodeToString(cipher.doFinal(aesKey.toByteArray(Charsets.UTF_8)))
        } catch (e: GeneralSecurityException) {
            ""
        } catch (e: IllegalArgumentException) {
            ""
        }
    }
}
