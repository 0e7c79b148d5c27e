// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_scan_qrcode (Activity receiver).
package kotlinx.android.synthetic.main.activity_scan_qrcode

import android.app.Activity
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import ru.ixmedor.R

val Activity.qrdecoderview: QRCodeReaderView get() = findViewById(R.id.qrdecoderview)
