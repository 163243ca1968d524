package com.lanrato.riversdk.core.net.encrypt.utils

import com.lanrato.riversdk.sign.SignUtils
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Payload ciphers: AES/CBC with a text key and iv, RSA with a Base64 X.509 public key, Base64.
 */
object NetEncryptUtils {

    private const val AES_TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private const val RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding"

    @JvmStatic
    fun base64Encode(data: ByteArray?): ByteArray = Base64.getEncoder().encode(data ?: ByteArray(0))

    @JvmStatic
    fun base64Decode(data: ByteArray?): ByteArray = Base64.getMimeDecoder().decode(data ?: ByteArray(0))

    /** [key] and [iv] are UTF-8 text; the key must be 16, 24 or 32 bytes and the iv 16. */
    @JvmStatic
    fun encryptAES(data: ByteArray?, key: String?, iv: String): ByteArray = aes(Cipher.ENCRYPT_MODE, data, key, iv)

    @JvmStatic
    fun decryptAES(data: ByteArray?, key: String?, iv: String): ByteArray = aes(Cipher.DECRYPT_MODE, data, key, iv)

    /** [publicKey] is the Base64 text of an X.509 RSA public key. */
    @JvmStatic
    fun encryptRSA(data: ByteArray?, publicKey: String?): ByteArray {
        val keySpec = X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey ?: ""))
        val cipher = Cipher.getInstance(RSA_TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(keySpec))
        return cipher.doFinal(data ?: ByteArray(0))
    }

    /** A new 16-character AES key; [seed] is mixed with a random UUID, so keys never repeat. */
    @JvmStatic
    fun generateAesKey(seed: String?): String = SignUtils.sign("$seed${UUID.randomUUID()}").substring(0, 16)

    private fun aes(mode: Int, data: ByteArray?, key: String?, iv: String): ByteArray {
        val cipher = Cipher.getInstance(AES_TRANSFORMATION)
        val keySpec = SecretKeySpec((key ?: "").toByteArray(Charsets.UTF_8), "AES")
        cipher.init(mode, keySpec, IvParameterSpec(iv.toByteArray(Charsets.UTF_8)))
        return cipher.doFinal(data ?: ByteArray(0))
    }
}
