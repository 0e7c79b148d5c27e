/*
 * Top-level constants; COUNTRY_REQUEST_CODE is matched against activity results in
 * MainActivity.onResume.
 */
@file:JvmName("MainActivityKt")

package ru.ixmedor.presentation.view

val COUNTRY_REQUEST_CODE = 9

val SCAN_QR_CODE_STATION1 = 0

val SCAN_QR_CODE_STATION2 = 1
