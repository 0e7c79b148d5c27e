/*
 * Scans a QR code with the camera and returns the chosen city or station to the caller as an
 * activity result. Camera permission is requested through RxPermissions on creation, and the
 * reader view is shown and wired to this activity only when permission is granted; a refusal ends
 * the activity with a toast. Each decoded text is split into three parts separated by |, and a
 * valid city or station ends the activity with that result. Bad codes raise an error toast at most
 * once per five seconds, and the camera is started on resume and stopped on pause.
 */
package ru.ixmedor.presentation.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import butterknife.ButterKnife

import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.tbruyelle.rxpermissions2.RxPermissions

import java.util.Date

import kotlinx.android.synthetic.main.activity_scan_qrcode.*

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.CityApiModel
import ru.ixmedor.data.repository.api.model.StationApiModel

class ScanQRCodeActivity : AppCompatActivity(), QRCodeReaderView.OnQRCodeReadListener {

    /**
     * Time of the last error toast; because it starts at creation time, it also mutes errors for
     * the first five seconds.
     */
    var lastMsgDate = Date()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qrcode)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Сканирование QR"

        ButterKnife.bind(this)

        checkPerm()
    }

    /**
     * Goes back and hands the launching intent back with result code 0.
     */
    override fun onSupportNavigateUp(): Boolean {
        super.onBackPressed()
        setResult(0, intent)
        return super.onSupportNavigateUp()
    }

    private fun setUpViews() {
        // Called from the permission callback; of the two camera choices at the end, the back
        // camera is set last and is the one left in use.
        qrdecoderview.visibility = View.VISIBLE
        qrdecoderview.setOnQRCodeReadListener(this)

        // Use this function to enable/disable decoding
        qrdecoderview.setQRDecodingEnabled(true)

        // Use this function to change the autofocus interval
        qrdecoderview.setAutofocusInterval(2000L)

        // Use this function to enable/disable Torch
        qrdecoderview.setTorchEnabled(true)

        // Use this function to set front camera preview
        qrdecoderview.setFrontCamera()

        // Use this function to set back camera preview
        qrdecoderview.setBackCamera()
    }
    /**
     * Parses text such as "station|12|Central" into [station, 12, Central] and returns a
     * StationApiModel with id 12 and name Central, while a text starting with "city" returns a
     * CityApiModel instead.
     */
    override fun onQRCodeRead(text: String, points: Array<out PointF>) {
        try {
            // Scans are ignored when the launching type is neither station request, including when
            // the extras are missing.
            val type = intent.extras?.getInt("type")
            if (type == SCAN_QR_CODE_STATION1
                    || type == SCAN_QR_CODE_STATION2) {
                // Backslashes are stripped before splitting, and a name containing | yields more
                // than three parts and is rejected.
                var qrStations = text.replace("\\", "")
                var list = qrStations.split("|")
                if (list.size == 3) {
                    // This local intent shadows the activity's intent and carries the result.
                    val intent = Intent()
                    var id = list[1]
                    var name = list[2]
                    var dataType = list[0]
                    if (dataType == "city") {
                        // The requested type is echoed back alongside the model.
                        intent.putExtra("type", type)
                        intent.putExtra("city", CityApiModel(id, name, "", ""))
                    } else if (dataType == "station") {
                        intent.putExtra("type", type)
                        intent.putExtra("station", StationApiModel(id, name, "", ""))
                    } else {
                        showQRError()
                        return
                    }
                    setResult(Activity.RESULT_OK, intent)
                    // Stopping the camera before finishing keeps further frames from producing
                    // more results.
                    qrdecoderview.stopCamera()
                    finish()
                } else {
                    showQRError()
                }
            }
        } catch (e: Exception) {
            // Any parsing failure is treated as an invalid code.
            e.printStackTrace()
            showQRError()
        }
    }

    /**
     * Shows at most one toast per five seconds: with the last toast at t, an error at t+3000 ms is
     * silent, while one at t+5000 ms shows and resets the timer.
     */
    fun showQRError() {
        if ((lastMsgDate.time + 5000) <= Date().time) {
            Toast.makeText(this, "Неверный QR код", Toast.LENGTH_LONG).show()
            lastMsgDate = Date()
        }
    }


    override fun onResume() {
        super.onResume()
        qrdecoderview.startCamera()
    }

    override fun onPause() {
        super.onPause()
        qrdecoderview.stopCamera()
    }

    /**
     * CheckResult is suppressed because the subscription is not kept.
     */
    @SuppressLint("CheckResult")
    private fun checkPerm() {
        // requestEach emits one result per permission: a grant shows the reader, a plain denial
        // finishes with a toast, and a denial the system will no longer ask about finishes with a
        // different toast.
        RxPermissions(this)
                .requestEach(Manifest.permission.CAMERA)
                .subscribe { permission ->
                    if (permission.granted) {
                        setUpViews()
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        Toast.makeText(this, "Недостаточно прав", Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        showNoStoragePermissionSnackbar()
                    }
                }
    }

    private fun showNoStoragePermissionSnackbar() {
        Toast.makeText(this, "Вы запретили приложению использовать камеру", Toast.LENGTH_SHORT).show()
        finish()
    }

}
