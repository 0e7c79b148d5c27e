// Stand-in for the Kotlin Android Extensions synthetic accessors of layout tariff_flight_item (View receiver).
package kotlinx.android.synthetic.main.tariff_flight_item.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import ru.ixmedor.R

/**
 * An absent id throws on read because every type is non-null; Kotlin Android Extensions' View
 * accessors return null instead.
 */
val View.baggageInfo: LinearLayout get() = findViewById(R.id.baggageInfo)
val View.baggageInfoDesc: TextView get() = findViewById(R.id.baggageInfoDesc)
val View.btnFareInfo: AppCompatButton get() = findViewById(R.id.btnFareInfo)
val View.carryOnBaggageInfo: LinearLayout get() = findViewById(R.id.carryOnBaggageInfo)
val View.carryOnBaggageInfoDesc: TextView get() = findViewById(R.id.carryOnBaggageInfoDesc)
val View.exchangeInfo: LinearLayout get() = findViewById(R.id.exchangeInfo)
val View.exchangeInfoDesc: TextView get() = findViewById(R.id.exchangeInfoDesc)
val View.mealInfo: LinearLayout get() = findViewById(R.id.mealInfo)
val View.mealInfoDesc: TextView get() = findViewById(R.id.mealInfoDesc)
val View.refundInfo: LinearLayout get() = findViewById(R.id.refundInfo)
val View.refundInfoDesc: TextView get() = findViewById(R.id.refundInfoDesc)
val View.viewNoBaggage: View get() = findViewById(R.id.viewNoBaggage)
val View.viewNoExchange: View get() = findViewById(R.id.viewNoExchange)
val View.viewNoLuggage: View get() = findViewById(R.id.viewNoLuggage)
val View.viewNoMeal: View get() = findViewById(R.id.viewNoMeal)
val View.viewNoRefund: View get() = findViewById(R.id.viewNoRefund)
