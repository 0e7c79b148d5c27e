package ru.ixmedor.presentation.view

import android.content.Intent

/**
 * One result from onActivityResult, kept until onResume applies it.
 */
class ActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?)
