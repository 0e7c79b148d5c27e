// Stand-in for Google Pay's Wallet API (play-services-wallet is not served; a billing service): answers unpaid unless a test switches it with WalletTestSwitch.
package com.google.android.gms.wallet

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

/** Only tests set these; by default Google Pay is not ready and no payment is made. */
object WalletTestSwitch {
    /** What isReadyToPay answers. */
    @JvmStatic
    var readyToPay = false

    /** The card holder who pays when the payment sheet opens; null: the sheet is closed unpaid. */
    @JvmStatic
    var payer: String? = null
}

object WalletConstants {
    const val ENVIRONMENT_PRODUCTION = 1
    const val ENVIRONMENT_TEST = 3
}

object Wallet {
    class WalletOptions private constructor(val environment: Int) {
        class Builder {
            private var environment = WalletConstants.ENVIRONMENT_PRODUCTION

            fun setEnvironment(environment: Int) = apply { this.environment = environment }
            fun build() = WalletOptions(environment)
        }
    }

    @JvmStatic
    fun getPaymentsClient(activity: Activity, options: WalletOptions) = PaymentsClient(options)
}

class IsReadyToPayRequest private constructor(val json: JSONObject) {
    companion object {
        @JvmStatic
        fun fromJson(json: String): IsReadyToPayRequest? = try { IsReadyToPayRequest(JSONObject(json)) } catch (e: JSONException) { null }
    }
}

class PaymentDataRequest private constructor(val json: JSONObject) {
    companion object {
        @JvmStatic
        fun fromJson(json: String): PaymentDataRequest? = try { PaymentDataRequest(JSONObject(json)) } catch (e: JSONException) { null }
    }
}

class PaymentData internal constructor(private val json: String) {
    fun toJson(): String? = json

    companion object {
        private const val EXTRA = "com.google.android.gms.wallet.PaymentData"

        @JvmStatic
        fun getFromIntent(intent: Intent): PaymentData? = intent.getStringExtra(EXTRA)?.let { PaymentData(it) }

        internal fun putInto(intent: Intent, data: PaymentData) = intent.putExtra(EXTRA, data.json)
    }
}

class PaymentsClient internal constructor(val options: Wallet.WalletOptions) {

    /**
     * Answers the switch's fixed value whatever the request holds, whereas the real client asks
     * Google Play services whether the user can pay.
     */
    fun isReadyToPay(request: IsReadyToPayRequest): Task<Boolean> = Tasks.forResult(WalletTestSwitch.readyToPay)

    /** Payment data for the request when a payer is switched on (tests only), else the sheet is closed unpaid. */
    fun loadPaymentData(request: PaymentDataRequest): Task<PaymentData> {
        // No payment sheet is shown: with no payer the task is cancelled at once, otherwise
        // payment data is built from the request itself.
        val payer = WalletTestSwitch.payer ?: return Tasks.forCanceled()
        return try {
            Tasks.forResult(PaymentData(paymentData(request.json, payer).toString()))
        } catch (e: JSONException) {
            Tasks.forException(ApiException(Status(CommonStatusCodes.DEVELOPER_ERROR, e.message)))
        }
    }

    private fun paymentData(request: JSONObject, payer: String): JSONObject {
        val method = request.getJSONArray("allowedPaymentMethods").getJSONObject(0)
        val tokenization = method.getJSONObject("tokenizationSpecification")
        val transaction = request.getJSONObject("transactionInfo")
        // The token is a random id with the request's price, currency and gateway parameters, not
        // one issued by Google Pay or a gateway.
        val token = JSONObject()
            .put("id", UUID.randomUUID().toString())
            .put("totalPrice", transaction.optString("totalPrice"))
            .put("currencyCode", transaction.optString("currencyCode"))
            .put("gatewayParameters", tokenization.optJSONObject("parameters") ?: JSONObject())
        val network = method.optJSONObject("parameters")?.optJSONArray("allowedCardNetworks")?.optString(0)
        return JSONObject()
            .put("apiVersion", request.optInt("apiVersion"))
            .put("apiVersionMinor", request.optInt("apiVersionMinor"))
            .put("paymentMethodData", JSONObject()
                .put("type", method.optString("type"))
                .put("info", JSONObject()
                    .put("cardNetwork", network)
                    .put("billingAddress", JSONObject().put("name", payer)))
                .put("tokenizationData", JSONObject()
                    .put("type", tokenization.optString("type"))
                    .put("token", token.toString())))
    }
}

object AutoResolveHelper {
    const val RESULT_ERROR = 1
    private const val EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status"

    /**
     * When [task] completes, the activity gets onActivityResult([requestCode]) as from the payment
     * sheet: RESULT_OK with the payment data, RESULT_CANCELED, or RESULT_ERROR with a status.
     */
    @JvmStatic
    fun <T> resolveTask(task: Task<T>, activity: Activity, requestCode: Int) {
        task.addOnCompleteListener { done ->
            val data = Intent()
            val resultCode = when {
                done.isCanceled -> Activity.RESULT_CANCELED
                done.isSuccessful -> {
                    (done.result as? PaymentData)?.let { PaymentData.putInto(data, it) }
                    Activity.RESULT_OK
                }
                else -> {
                    val status = (done.exception as? ApiException)?.let { Status(it.statusCode, it.message) }
                        ?: Status(CommonStatusCodes.INTERNAL_ERROR)
                    data.putExtra(EXTRA_STATUS, status)
                    RESULT_ERROR
                }
            }
            // Unlike the real helper, no activity is started; the result is posted to the main
            // thread and handed to onActivityResult by reflection, or dropped if the activity is
            // finishing or destroyed.
            Handler(Looper.getMainLooper()).post { deliver(activity, requestCode, resultCode, data) }
        }
    }

    @JvmStatic
    fun getStatusFromIntent(data: Intent?): Status? = data?.getParcelableExtra(EXTRA_STATUS)

    /** Hands the result to the activity's onActivityResult, as the system does when a started activity finishes. */
    private fun deliver(activity: Activity, requestCode: Int, resultCode: Int, data: Intent) {
        if (activity.isFinishing || activity.isDestroyed) return
        val method = Activity::class.java.getDeclaredMethod(
            "onActivityResult", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Intent::class.java
        )
        method.isAccessible = true
        method.invoke(activity, requestCode, resultCode, data)
    }
}
