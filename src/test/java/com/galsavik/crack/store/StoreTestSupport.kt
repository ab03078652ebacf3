/*
 * Shared fixtures for the store tests: a switch that stops the Play billing service from binding,
 * a paid purchase parsed from Play-style JSON, an OK billing result, and a billing client stub. A
 * test hands paidPurchase to a screen's purchase callback. Any consume, acknowledge or connection
 * calls that then reach PaidBillingClient are answered at once with billingOk. Every other client
 * call throws, so a flow that asks for more than a purchase fails loudly.
 */
package com.galsavik.crack.store

import android.app.Activity
import com.android.billingclient.api.*
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * No Play Store on this host: its billing service does not bind. (Robolectric would otherwise "bind" any service
 * with a null binder, and anjlab's BillingProcessor would then report itself initialized.)
 */
fun noPlayStore() {
    // After this, any bind for this action fails, so billing code finds the service unavailable
    // instead of connected to an empty binder.
    shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND")
}

/** The Play Store's JSON of a paid, not yet acknowledged purchase of [product]. */
fun paidPurchaseJson(product: String) =
    """{"orderId":"GPA.TEST-0001","packageName":"com.galsavik.crack","productId":"$product","productIds":["$product"],""" +
        """"purchaseTime":1700000000000,"purchaseState":0,"purchaseToken":"test-token-$product","acknowledged":false,"autoRenewing":false}"""

/**
 * Purchase parses the JSON, so product, token and state all come from paidPurchaseJson; for
 * example, product "x" gives purchaseToken "test-token-x" and productId "x".
 */
fun paidPurchase(product: String) = Purchase(paidPurchaseJson(product), "test-signature")

/**
 * Built anew on each call with only the OK response code set; every stub answer below uses it.
 */
fun billingOk(): BillingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

/** The Play Store's part in a paid purchase, played by the tests: it consumes and acknowledges; nothing else is asked of it. */
class PaidBillingClient : BillingClient() {
    // Hands the caller's own token back with OK. The listener runs synchronously before
    // consumeAsync returns, so no looper step is needed.
    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) =
        listener.onConsumeResponse(billingOk(), params.purchaseToken)
    // Acknowledgement succeeds the same way, inside the call.
    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) =
        listener.onAcknowledgePurchaseResponse(billingOk())
    // Always ready and connected, and setup finishes inside startConnection, so code that connects
    // or checks readiness first goes straight on to its billing calls.
    override fun isReady() = true
    override fun getConnectionState() = ConnectionState.CONNECTED
    override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(billingOk())
    override fun endConnection() {}
    // From here on, each override throws UnsupportedOperationException instead of answering.
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams) = unused()
    override fun isFeatureSupported(feature: String) = unused()
    override fun showAlternativeBillingOnlyInformationDialog(a: Activity, l: AlternativeBillingOnlyInformationDialogListener) = unused()
    override fun showExternalOfferInformationDialog(a: Activity, l: ExternalOfferInformationDialogListener) = unused()
    override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener) = unused()
    override fun createAlternativeBillingOnlyReportingDetailsAsync(l: AlternativeBillingOnlyReportingDetailsListener) = unused()
    override fun createExternalOfferReportingDetailsAsync(l: ExternalOfferReportingDetailsListener) = unused()
    override fun getBillingConfigAsync(p: GetBillingConfigParams, l: BillingConfigResponseListener) = unused()
    override fun isAlternativeBillingOnlyAvailableAsync(l: AlternativeBillingOnlyAvailabilityListener) = unused()
    override fun isExternalOfferAvailableAsync(l: ExternalOfferAvailabilityListener) = unused()
    override fun queryProductDetailsAsync(p: QueryProductDetailsParams, l: ProductDetailsResponseListener) = unused()
    override fun queryPurchaseHistoryAsync(p: QueryPurchaseHistoryParams, l: PurchaseHistoryResponseListener) = unused()
    override fun queryPurchaseHistoryAsync(t: String, l: PurchaseHistoryResponseListener) = unused()
    override fun queryPurchasesAsync(p: QueryPurchasesParams, l: PurchasesResponseListener) = unused()
    override fun queryPurchasesAsync(t: String, l: PurchasesResponseListener) = unused()
    override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) = unused()

    // Returning Nothing lets this one helper fit every override's return type.
    private fun unused(): Nothing = throw UnsupportedOperationException("not asked for by a purchase")
}
