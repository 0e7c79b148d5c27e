/*
 * Builds the Google Pay client and the two JSON requests the payment flow needs: the isReadyToPay
 * check and the payment data request. Both start from baseRequest and cardPaymentMethod. Only the
 * payment data request adds the tokenization spec, the transaction and the merchant. Each request
 * builder returns null instead of throwing when JSON assembly fails.
 */
package ru.ixmedor.services

import android.app.Activity
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * Google Pay requests (API version 2.0) for card payments in roubles, tokenized for the payment
 * gateway; the billing name is asked for, as the screens read it from the payment data.
 */
object PaymentsUtil {

    private const val GATEWAY = "YOUR_GATEWAY"
    private const val GATEWAY_MERCHANT_ID = "YOUR_GATEWAY_MERCHANT_ID"
    private const val MERCHANT_NAME = "ixmedor"

    /**
     * Every request sent through a client made here goes to the Google Pay test environment.
     */
    fun createPaymentsClient(activity: Activity): PaymentsClient {
        val walletOptions = Wallet.WalletOptions.Builder()
            .setEnvironment(WalletConstants.ENVIRONMENT_TEST)
            .build()
        return Wallet.getPaymentsClient(activity, walletOptions)
    }

    private fun baseRequest() = JSONObject()
        .put("apiVersion", 2)
        .put("apiVersionMinor", 0)

    /**
     * With withTokenization false, this gives the card method the readiness check takes. With
     * true, it also says which gateway the token is made for.
     */
    private fun cardPaymentMethod(withTokenization: Boolean): JSONObject {
        val parameters = JSONObject()
            .put("allowedAuthMethods", JSONArray(listOf("PAN_ONLY", "CRYPTOGRAM_3DS")))
            .put("allowedCardNetworks", JSONArray(listOf("MASTERCARD", "VISA")))
            .put("billingAddressRequired", true)
            .put("billingAddressParameters", JSONObject().put("format", "MIN"))
        val method = JSONObject()
            .put("type", "CARD")
            .put("parameters", parameters)
        if (withTokenization) {
            method.put("tokenizationSpecification", JSONObject()
                .put("type", "PAYMENT_GATEWAY")
                .put("parameters", JSONObject()
                    .put("gateway", GATEWAY)
                    .put("gatewayMerchantId", GATEWAY_MERCHANT_ID)))
        }
        return method
    }

    /**
     * Checks the same card constraints but sends no tokenization, as no payment is made.
     */
    fun isReadyToPayRequest(): JSONObject? = try {
        baseRequest().put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod(false)))
    } catch (e: JSONException) {
        null
    }

    /**
     * @param price the total as the screens give it, e.g. "1250.0".
     */
    fun getPaymentDataRequest(price: String): JSONObject? = try {
        baseRequest()
            .put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod(true)))
            .put("transactionInfo", JSONObject()
                .put("totalPrice", "%.2f".format(Locale.US, price.toDouble()))
                .put("totalPriceStatus", "FINAL")
                .put("countryCode", "RU")
                .put("currencyCode", "RUB"))
            .put("merchantInfo", JSONObject().put("merchantName", MERCHANT_NAME))
    } catch (e: JSONException) {
        null
    }
}
