// Stand-in for the Kotlin Android Extensions synthetic accessors of layout item_avia_check_service (View receiver).
package kotlinx.android.synthetic.main.item_avia_check_service.view

import android.view.View
import android.widget.CheckBox
import ru.ixmedor.R

val View.checkBoxService: CheckBox get() = findViewById(R.id.checkBoxService)
