package com.cydelor.base

/** The base module's build constants: the key that signs the cloud effect calls (hidden, as in the AI observers). */
object BuildConfig {
    const val SIGN_KEY = "72UcMnmGjNw="
}
