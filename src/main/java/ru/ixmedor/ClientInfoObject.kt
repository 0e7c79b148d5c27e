package ru.ixmedor

import android.os.Build

/**
 * Device, OS and app identifiers, read from android.os.Build or fixed, that describe this client.
 */
object ClientInfoObject {
    val device: String = Build.MANUFACTURER + Build.MODEL
    val osVersion: String = Build.VERSION.RELEASE
    val appVersion: String = "2.4.2.190"
    val osType: String = "1"
    val brand: String = "maas"
}
