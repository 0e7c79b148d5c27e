/*
 * Lets the user pick seats for the train legs of an order and then turns the chosen places into
 * per-passenger tickets on every route. The order arrives as the "order" extra and is shown
 * through ChoiceTrainAdapter. Clicking a train route opens PlaceChoiceActivity. Its result is
 * buffered in onActivityResult, applied in onResume through updateTrainList, and then checkTrains
 * decides whether Next is shown. Pressing Next rebuilds routeTickets for each route, and
 * checkPassengers validates child-to-adult ratios per train leg before CheckOrderActivity is
 * started with the updated order.
 */
package ru.ixmedor.presentation.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_train_choice.*

import ru.ixmedor.R
import ru.ixmedor.data.model.OrderInternalModel
import ru.ixmedor.data.model.PassengerModel
import ru.ixmedor.data.repository.api.model.RouteApiModel
import ru.ixmedor.data.repository.api.model.RouteTicketApiModel
import ru.ixmedor.data.repository.api.model.TRANSPORT_TYPE
import ru.ixmedor.presentation.view.Extension.ChoiceTrainAdapter
import ru.ixmedor.presentation.view.Extension.OnRouteChoiceClickListener

import unnamed.toArrayList

class TrainChoiceActivity : AppCompatActivity(), OnRouteChoiceClickListener {

    /**
     * Filled from the launching intent in onCreate; it is mutated in place by the Next handler and
     * updateTrainList, then forwarded whole to CheckOrderActivity.
     */
    lateinit var order: OrderInternalModel

    lateinit var trainAdapter: ChoiceTrainAdapter

    /**
     * Filled by onActivityResult and emptied at the end of onResume, so each result is applied
     * once.
     */
    var activityResults = arrayListOf<ActivityResult>()

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, TrainChoiceActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_choice)
        title = "Выбор места"

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The launcher must supply this parcel, otherwise the non-null assertion throws here.
        order = intent.getParcelableExtra("order")!!

        trainRecycler.layoutManager = LinearLayoutManager(this)

        // The activity serves as both the context and the click listener, so row taps arrive in
        // onItemClicked.
        trainAdapter = ChoiceTrainAdapter(order, this, this)

        trainRecycler.adapter = trainAdapter

        nextButton.setOnClickListener {
            // A passenger's earlier ticket on a route is replaced; other tickets in routeTickets stay.
            order.trip.forEach { route ->

                if (route.transportType == TRANSPORT_TYPE.RZD.type ||
                    route.transportType == TRANSPORT_TYPE.PRIG_COMF.type
                ) {
                    // Passengers with no place on this route get no ticket, and their existing
                    // ticket, if any, is left untouched. routeTickets must already be non-null for
                    // train routes.
                    order.passengers.forEach { passenger ->

                        if (passenger.places!!.firstOrNull { it.routeId == route.transportId } != null) {
                            val place = passenger.places!!.first { it.routeId == route.transportId }

                            route.routeTickets!!.removeAll { it.peopleIndex == passenger.id!!.toInt() }
                            route.routeTickets!!.add(
                                RouteTicketApiModel(
                                    carNumber = place.carNumber,
                                    placeNumber = place.placeNumber,
                                    insurance = passenger.insurance,
                                    rejectBedding = place.rejectBedding,
                                    railwayBonusCards = place.railwayBonusCards,
                                    discount = place.discountTariff,
                                    isNonRefundableTariff = place.nonRefundable,
                                    electronicRegistration = place.hasElectronicRegistration,
                                    peopleIndex = passenger.id!!.toInt(),
                                    additionalChild = place.additionalChild
                                )
                            )

                        }
                    }
                } else {
                    order.passengers.forEach { passenger ->

                        if (route.transportType == TRANSPORT_TYPE.AVIA.type) {
                            // first throws if the flight has no ticket for this passenger; only
                            // the insurance flag is copied onto the existing ticket.
                            val placeModel = route.routeTickets!!.first { it.peopleIndex == passenger.id!!.toInt() }

                            if (route.transportType == TRANSPORT_TYPE.AVIA.type) {
                                placeModel.insurance = passenger.insurance
                            }
                        } else {
                            // Other transport types get a bare ticket carrying just the passenger
                            // index and insurance, replacing any older one for that passenger.
                            val placeModel = RouteTicketApiModel(
                                peopleIndex = passenger.id!!.toInt(),
                                insurance = passenger.insurance
                            )

                            if (route.routeTickets == null) {
                                route.routeTickets = arrayListOf()
                            }

                            route.routeTickets!!.removeAll { it.peopleIndex == passenger.id!!.toInt() }
                            route.routeTickets!!.add(placeModel)
                        }
                    }
                }
            }

            // Navigation happens only if checkPassengers finds every train route valid.
            checkPassengers()
        }

        // When no train route needs a seat choice, the order goes on right away
        checkTrains(true)
    }

    fun checkPassengers() {

        // map runs over every route before all is applied, so a toast appears for each failing
        // route, not just the first.
        order.trip.map { route ->
            var passedOk = true

            if (route.transportType == TRANSPORT_TYPE.RZD.type ||
                route.transportType == TRANSPORT_TYPE.PRIG_COMF.type
            ) {
                // Passengers whose places list is null fall out of all three lists, because the
                // filters require a true result rather than null.
                val withAllAdults = (order.passengers
                    .map { it.places }
                    .filter { placeList ->
                        placeList?.any { place ->
                            place.routeId == route.transportId && place.additionalChild != true
                        } == true
                    }
                        ).toList()

                // This counts passengers who have places on other routes but none on this one.
                val withChildes = (order.passengers
                    .map { it.places }
                    .filter { placeList -> placeList?.none { place -> place.routeId == route.transportId } == true }
                        ).toList()

                val childAdults = (order.passengers
                    .map { it.places }
                    .filter { placeList ->
                        placeList?.any { place ->
                            place.routeId == route.transportId && place.additionalChild == true
                        } == true
                    }
                        ).toList()

                // Example: 0 full-fare passengers and 1 without a place on the route gives the
                // accompaniment error.
                if (withAllAdults.isEmpty() && withChildes.isNotEmpty()) {
                    passedOk = false
                    showMessage("Проезд детей до 5-ти лет возможен только в сопровождении взрослых")
                } else if (withChildes.size !in 0..withAllAdults.size) {
                    passedOk = false
                    showMessage("Невозможно оформление более одного «безденежного» билета к одному билету по полному тарифу")
                } else if (childAdults.size !in 0..withAllAdults.size) {
                    passedOk = false
                    showMessage("Невозможно оформление более одного «безденежного» билета к одному билету по полному тарифу")
                }
            }


            // Routes other than trains always pass.
            return@map passedOk
        }.all { it }.let {
            if (it) {
                navigateNext()
            }
        }
    }

    /**
     * first is true only from onCreate, where it auto-submits when nothing is left to choose.
     * Later calls only toggle the button.
     */
    private fun checkTrains(first: Boolean = false) {

        // Next is available only once every train route has its places selected
        if (order.trip.none {
                    (it.transportType == TRANSPORT_TYPE.RZD.type ||
                    it.transportType == TRANSPORT_TYPE.PRIG_COMF.type) && !it.placeSelected
            }) {
            nextButtonLayout.visibility = View.VISIBLE

            if (first) {
                // This runs the Next handler synchronously, so tickets are built and
                // CheckOrderActivity may be started before this screen closes.
                nextButton.callOnClick()
                finish()
            }
        } else {
            nextButtonLayout.visibility = View.GONE
        }
    }

    private fun navigateNext() {
        val intent = CheckOrderActivity.newIntent(this)
        intent.putExtra("order", order)
        startActivity(intent)
    }

    fun updateTrainList(route: RouteApiModel, newPassengers: ArrayList<PassengerModel>) {
        // first throws if no route in the order has this transportId. The ticket list object from
        // the result is adopted as is.
        order.trip.first { it.transportId == route.transportId }.apply {
            placeSelected = true
            routeTickets = route.routeTickets
        }
        // Passengers are matched by id. An empty newPassengers list leaves the list unchanged, and
        // the original order is kept.
        order.passengers = order.passengers.map { old ->
            newPassengers.firstOrNull { it.id == old.id }
                ?: old
        }.toArrayList()

        // A fresh adapter is built so the rows reflect the updated order.
        trainAdapter = ChoiceTrainAdapter(order, this, this)
        trainRecycler.adapter = trainAdapter

        checkTrains()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        // The super result is returned after back navigation has already been triggered.
        return super.onSupportNavigateUp()
    }

    fun showMessage(mess: String) {
        Toast.makeText(this, mess, Toast.LENGTH_SHORT).show()
    }

    override fun onResume() {
        super.onResume()

        activityResults.forEach {
            // Only successful place-choice results that carry data are applied; others are dropped
            // when the list is cleared.
            if (it.requestCode == INTENT_CODE_PLACE && it.resultCode == RESULT_OK && it.data != null) {

                // A successful result must contain "oldRoute", otherwise this assertion throws.
                val route = it.data!!.getParcelableExtra<RouteApiModel>("oldRoute")!!
                val newPassengers =
                    it.data!!.getParcelableArrayListExtra<PassengerModel>("newPassengers") ?: arrayListOf()

                updateTrainList(route, newPassengers)
            }
        }
        activityResults.clear()
    }


    // Results are stored here and handled in onResume
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // On return, Android calls this before onResume, so the buffered result is processed by
        // the following onResume.
        activityResults.add(ActivityResult(requestCode, resultCode, data))
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Taps on non-train routes do nothing; train routes send the current passengers along for seat
     * selection.
     */
    override fun onItemClicked(route: RouteApiModel) {
        if(route.transportType == TRANSPORT_TYPE.RZD.type || route.transportType == TRANSPORT_TYPE.PRIG_COMF.type) {
            val intent = PlaceChoiceActivity.newIntent(applicationContext)
            intent.putExtra("route", route)
            intent.putExtra("passengers", order.passengers)
            startActivityForResult(intent, INTENT_CODE_PLACE)
        }
    }

}
