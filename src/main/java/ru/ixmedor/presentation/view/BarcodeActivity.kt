/*
 * Shows a barcode image passed as the "barcode" extra and moves an overlay image under the finger
 * while the barcode is pressed. While the screen is resumed it raises screen brightness to maximum
 * and restores the saved system value on pause. Both steps need permission to write system
 * settings. Without it, a panel appears whose button opens the system page for granting it. The br
 * field carries the saved brightness from onResume to onPause, and -1 marks a failed read so
 * nothing is restored.
 */
package ru.ixmedor.presentation.view

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import java.io.ByteArrayInputStream

import kotlinx.android.synthetic.main.activity_barcode.*
import kotlinx.android.synthetic.main.activity_barcode.view.*

import ru.ixmedor.R
import ru.ixmedor.data.model.BarcodeModel

class BarcodeActivity : AppCompatActivity() {

    companion object {
        fun newIntent(context: Context): Intent{
            return Intent(context, BarcodeActivity::class.java)
        }
    }

    /**
     * Nullable, but onCreate dereferences it with !!, so starting without the extra throws.
     */
    var barcode: BarcodeModel? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_barcode)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "QR-Код"

        barcode = intent.getParcelableExtra<BarcodeModel>("barcode")

        val image = barcode!!.image
        val b = ByteArrayInputStream(image)
        // decodeStream returns null for bytes it cannot decode, which leaves the image view empty.
        val bitmap = BitmapFactory.decodeStream(b)

        barcodeImageView.setImageBitmap(bitmap)
        b.close()
        layPermissions.btnRequestPermission.setOnClickListener { onRequestPermissionsClick() }

        // Returning true consumes every event, so MOVE and UP keep arriving after DOWN.
        barcodeImageView.setOnTouchListener { v, event ->
            when(event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    transImageView.visibility = View.VISIBLE
                    moveTransImage(event)
                }
                MotionEvent.ACTION_MOVE -> {
                    moveTransImage(event)
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL
                -> {
                    transImageView.visibility = View.GONE
                }
            }

            true
        }
    }

    private fun moveTransImage(event: MotionEvent){

        // Touch coordinates are relative to barcodeImageView. Adding its x and y converts them to
        // parent coordinates, and subtracting half the overlay size centers it. For example, view
        // x 40, touch x 100 and overlay width 60 give an overlay x of 110.
        val x = event.x.toInt()
        val y = event.y.toInt()

        // A zero duration makes the overlay jump at once, and a ViewPropertyAnimator starts on its
        // own.
        transImageView
            .animate()
            .x(barcodeImageView.x + x - transImageView.width / 2)
            .y(barcodeImageView.y + y - transImageView.height / 2)
            .setDuration(0)
    }

    override fun onSupportNavigateUp():Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }



    override fun onResume() {
        super.onResume()
        // The permission is re-checked on every resume, which also covers returning from the
        // settings page.
        if(checkPerm()) setUpdateHigh()
    }

    override fun onPause() {
        super.onPause()
        if(checkPerm()) setUpdateLow()
    }



    /**
     * Holds the system brightness saved before the boost, or -1 when it could not be read.
     */
    private var br = 0f

    private fun setUpdateHigh(){
        try {
            // getInt throws SettingNotFoundException when the value is absent, which leads to -1.
            br = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS).toFloat()
        } catch (e: Exception){

            br = -1f
        }

        try {
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0)
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 255)
            val lp = window.attributes
            // The window override forces full brightness for this window regardless of the system
            // value.
            lp.screenBrightness = 1f
            window.attributes = lp
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setUpdateLow() {
        // Without a saved value there is nothing to restore.
        if(br == -1f){
            return
        }
        try {
            Log.w("oldbr", br.toString())
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0)
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, br.toInt())
            val lp = window.attributes

            // BRIGHTNESS_OVERRIDE_NONE hands the window back to the system brightness.
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            window.attributes = lp
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    private fun checkPerm(): Boolean {
        if(!hasWriteSettingsPermission(this)) { layPermissions.visibility = View.VISIBLE ; return false }
        return true
    }

    private fun hasWriteSettingsPermission(context: Context): Boolean {
        var ret = true
        // Below API 23 this permission is granted at install time, so it counts as held.
        if (Build.VERSION.SDK_INT >= 23) ret = Settings.System.canWrite(context)
        return ret
    }

    /**
     * Opens this package's write-settings page. The result is not awaited, and onResume checks
     * again on return.
     */
    private fun onRequestPermissionsClick() {
        layPermissions.visibility = View.GONE
        val int = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
        int.data = Uri.parse("package:$packageName")
        int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(int)
    }
}
