package com.android.library.common.billinglib

/** Lowest level the billing Logger writes; NONE writes nothing. */
enum class LogLevel {
    DEBUG, INFO, NONE
}
