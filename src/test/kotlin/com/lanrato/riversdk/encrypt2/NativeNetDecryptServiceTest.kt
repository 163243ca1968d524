/*
 * Registers the URL as encrypted, makes an AES key for it with NativeSdkManager, encrypts a JSON
 * body and caches the key under "keySign". NativeNetDecryptService.decrypt, given that cache name,
 * must then return the original body.
 */
package com.lanrato.riversdk.encrypt2

import com.lanrato.riversdk.nativeenc.NativeSdkManager
import com.lanrato.riversdk.security.EncryptionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeNetDecryptServiceTest {

    @Test
    fun decryptsWhatTheNativeEncryptProduced() {
        val url = "https://127.0.0.1/api/login"
        val body = """{"result":1,"msg":"ok"}"""
        EncryptionManager.addEncryptedUrl(url)
        val key = NativeSdkManager.generateAesKey(url)
        val encrypted = NativeSdkManager.encryptNetV3(url, body, key)
        // The decrypt call below names this cache entry as its fifth argument.
        EncryptionManager.putCache("keySign", key)

        val decrypted = NativeNetDecryptService().decrypt(url, "127.0.0.1", "/api/login", "POST", "keySign", encrypted)

        // The cipher text differs from the body, so the equality below proves decryption ran.
        assertNotEquals(body, encrypted)
        assertEquals(body, decrypted)
    }
}
