// Stand-in for Play Billing's ProductDetails (not served here): a subscription carries one base
// plan offer with one pricing phase, a one-time product its one-time offer.
package com.android.billingclient.api

import java.util.Currency
import java.util.Locale

class ProductDetails private constructor(
    val productId: String,
    val productType: String,
    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?,
) {
    class OneTimePurchaseOfferDetails(val formattedPrice: String, val priceAmountMicros: Long, val priceCurrencyCode: String)

    class SubscriptionOfferDetails(val offerToken: String, val pricingPhases: PricingPhases)

    class PricingPhases(val pricingPhaseList: List<PricingPhase>)

    class PricingPhase(val formattedPrice: String, val priceAmountMicros: Long, val priceCurrencyCode: String, val billingPeriod: String)

    companion object {
        private const val CURRENCY = "USD"

        internal fun of(productId: String, productType: String, priceMicros: Long): ProductDetails {
            // Prices are always in US dollars here. For example, 9_990_000 micros gives "$9.99"
            // under a US locale, while Play Billing uses the store's currency.
            val formatted = Currency.getInstance(CURRENCY).symbol + String.format(Locale.US, "%.2f", priceMicros / 1_000_000.0)
            return if (productType == BillingClient.ProductType.SUBS) {
                val period = if ("year" in productId || "annual" in productId) "P1Y" else if ("month" in productId) "P1M" else "P1W"
                val phase = PricingPhase(formatted, priceMicros, CURRENCY, period)
                ProductDetails(productId, productType, null, listOf(SubscriptionOfferDetails("offer-$productId", PricingPhases(listOf(phase)))))
            } else {
                ProductDetails(productId, productType, OneTimePurchaseOfferDetails(formatted, priceMicros, CURRENCY), null)
            }
        }
    }
}
