/*
 * Tests whether a row view's selected carriage and place type equal the car number, place type
 * name and service class given at construction.
 */
package ru.ixmedor.presentation.view

import android.view.View
import android.widget.Spinner
import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.CarriageApiModel
import ru.ixmedor.data.repository.api.model.PlaceType

internal class PlacesMatching(private val carNumber:String?,
                              private val placeType:String?,
                              private val serviceClass:String?) : (View)->Boolean {

  override operator fun invoke(view:View):Boolean {
    val carriage=view.findViewById<Spinner>(R.id.carriageSpinner).selectedItem as?
          CarriageApiModel
    // Finds the PlaceType whose type equals the spinner's string; no match yields null.
    val type=PlaceType.values().find { it.type==view.findViewById<Spinner>(R.id.placeTypeSpinner).selectedItem
          as? String }
    return carNumber==carriage?.carNumber && placeType==type?.name &&
          serviceClass==carriage!!.serviceClass
  }
}
