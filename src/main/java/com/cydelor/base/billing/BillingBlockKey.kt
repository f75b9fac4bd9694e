package com.cydelor.base.billing

/**
 * Keys under which screens register billing callbacks in app.billing.BillingManager; string is
 * the map key.
 */
enum class BillingBlockKey(val string: String) {
    KEY_SPLASH("billing_block_splash"),
    KEY_SUBSCRIBE("billing_block_subscribe"),
}
