package com.cydelor.network.shine.cipher

/**
 * The encryption of a url's requests (RetrofitManager.saveCipher): the request body goes out
 * encrypted and the response body comes back decrypted.
 */
interface ICipher {
    fun encrypt(content: String): String

    fun decrypt(content: String): String
}
