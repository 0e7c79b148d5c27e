// Stand-in for the Kotlin Android Extensions synthetic accessors of layout item_avia_check_ticket (View receiver).
package kotlinx.android.synthetic.main.item_avia_check_ticket.view

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import ru.ixmedor.R

val View.checkBox: CheckBox get() = findViewById(R.id.checkBox)
val View.labelAmount: TextView get() = findViewById(R.id.labelAmount)
val View.labelTitle: TextView get() = findViewById(R.id.labelTitle)
