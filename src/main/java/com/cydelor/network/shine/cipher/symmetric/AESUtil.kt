/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The key is the raw bytes
 * of the password, and the initialization vector is fixed. A single aes call handles one pass:
 * encrypting turns UTF-8 text into Base64 ciphertext, decrypting reverses that, and any exception
 * is printed and turned into null. aesDec runs the decrypting pass several times, feeding each
 * result into the next.
 */
package com.cydelor.network.shine.cipher.symmetric

import android.util.Base64
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESUtil {
    private const val IV = "@MV^0pt22%va^p3T"
    private const val KEY_ALGORITHM = "AES"
    private const val DEFAULT_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding"//默认的加密算法

    @Throws(NullPointerException::class)
    fun aesDec(content: String, password: String, iteratorCount: Int): String {
        var actualContent = content
        var i = 0
        while (i < iteratorCount) {
            actualContent = aes(actualContent, password, Cipher.DECRYPT_MODE) ?: throw NullPointerException()
            i++
        }
        return actualContent
    }

    /**
     * AES加密/解密方法。
     * 参数说明：
     * @param content 要加密 或者 解密的内容.
     * @param password 秘钥。
     * @param type 加密还是解密。 [Cipher.ENCRYPT_MODE] or [Cipher.DECRYPT_MODE]
     * @return 结果，失败时返回null
     */
    fun aes(content: String, password: String, @AESType type: Int): String? {
        try {
            //得到原始对称密钥数据byte[]
            val keySpec = SecretKeySpec(password.toByteArray(),
                    KEY_ALGORITHM)
            val enCodeFormat = keySpec.encoded
            //根据第一步的密钥建立AES密钥对象
            val seckey = SecretKeySpec(enCodeFormat, KEY_ALGORITHM)
            //获取指定加密算法的Cipher
            val cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM)
            //创建加密算法的向量对象
            val iv = IvParameterSpec(IV.toByteArray())
            //初始化Cipher对象：第一个参数表示加密 	或解密：cipher.ENCRYPT_MODE加密、cipher.
            //DECRYPT_MODE解密  。
            //第二个参数 第二个参数就是加密的密钥
            //第三个参数  用于初始化一个算法参数的初始化向量
            cipher.init(type, seckey, iv)

            // 加密
            val result: ByteArray
            return if (type == Cipher.ENCRYPT_MODE) {
                // 明文
                var plainStr = content
                result = cipher.doFinal(plainStr.toByteArray(StandardCharsets.UTF_8))
                //加密结果进行Base64 编码
                plainStr = Base64.encodeToString(result,
                        2)
                plainStr
            } else {
                var cipherText = content
                // Bad Base64, a wrong key or bad padding all throw here and are caught below,
                // giving null.
                cipherText = String(cipher.doFinal(Base64.decode(cipherText, 2)),
                        StandardCharsets.UTF_8)
                cipherText
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    annotation class AESType

}
