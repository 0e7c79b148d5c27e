/*
 * Holds the request code that ties place-choice results to TrainChoiceActivity.
 */
@file:JvmName("TrainChoiceActivityKt")

package ru.ixmedor.presentation.view

const val INTENT_CODE_PLACE = 401
