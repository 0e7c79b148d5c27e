/*
 * A Yandex map screen where the user picks a start and an end address, and the fragment shows
 * transit route variants between them. Taps on the map, search results and location fixes go to
 * CityPresenter, which geocodes them and calls back onSuccessLoadAddress or onSuccessLoadLocation;
 * those store the result in focusAddress and open a place modal. The modal's from/to callbacks
 * copy focusAddress into st1 or st2 and call checkSearchRoutes, which asks YandexMapController for
 * routes; results come back through getRouteVariants and onSuccessLoadCityRoutes. onCreateView
 * must run before setupView, which reads the presenter's lists and creates mapController, which
 * the lifecycle and click handlers then use.
 */
package ru.ixmedor.presentation.view

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.jakewharton.rxbinding2.widget.RxTextView
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.transport.TransportFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_city.view.*
import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.AddressApiModel
import ru.ixmedor.data.repository.api.model.CityYandexRouteApiModel
import ru.ixmedor.data.repository.api.model.RouteMultiModalVariantApiModel
import ru.ixmedor.presentation.base.BaseFragment
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.CityPresenter
import ru.ixmedor.presentation.view.Extension.CityRouteAdapter
import ru.ixmedor.presentation.view.Extension.OnCityRouteClickListener
import ru.ixmedor.presentation.view.Extension.PlaceClickListener
import ru.ixmedor.presentation.view.Extension.StopSearchAdapter
import ru.ixmedor.presentation.view.controller.MapListener
import ru.ixmedor.presentation.view.controller.YandexMapController
import unnamed.hideKeyboard
import unnamed.showKeyboard

class CityFragment : BaseFragment(),
        CityPresenter.TownPresenterView,
        PlaceClickListener,
        MapListener,
        PlaceDialogFragment.MapPlaceListener,
        OnCityRouteClickListener {
    
    /**
     * Route button clicks do nothing here; only onItemClicked opens a route.
     */
    override fun onButtonClicked(mmRoute: RouteMultiModalVariantApiModel) {
    
    }
    
    /**
     * HAS_POINT shows the end search bar and the swap button; NO_POINTS hides them and empties
     * both address fields.
     */
    enum class PointState {
        NO_POINTS,
        HAS_POINT
    }
    
    enum class SearchState {
        ACTIVE,
        INACTIVE
    }
    
    enum class SearchSubState {
        LOADING,
        NONE
    }
    
    enum class PointModalState {
        ACTIVE,
        NONE
    }
    
    /**
     * CAN_SHOW shows only the toggle button, ACTIVE shows the list and the button, NONE hides
     * both.
     */
    enum class RouteListState {
        CAN_SHOW,
        ACTIVE,
        NONE
    }
    
    /**
     * Records which field the shared search box is filling; onSuccessLoadLocation reads it to
     * decide whether a result becomes the end point directly.
     */
    enum class PointType {
        FROM,
        TO
    }
    
    private var placeFragment: PlaceDialogFragment? = null
    private lateinit var presenter: CityPresenter
    private lateinit var rootView: View
    private lateinit var searchAdapter: StopSearchAdapter
    private lateinit var routesAdapter: CityRouteAdapter
    private lateinit var mapController: YandexMapController
    /**
     * Set only by onTap and read in the map-tap branch of onSuccessLoadAddress; as a lateinit,
     * reading it before any tap throws.
     */
    private lateinit var selectedPoint: Point
    /**
     * The most recently resolved address, which the modal's from/to callbacks copy into st1 or
     * st2.
     */
    private lateinit var focusAddress: AddressApiModel
    /**
     * Start address; st2 below is the end address. Routes are requested only when both are
     * non-null.
     */
    var st1: AddressApiModel? = null
    var st2: AddressApiModel? = null
    /**
     * True while the start point should come from the user's location; onSuccessLoadAddress then
     * treats the resolved address as st1 rather than as a map tap.
     */
    private var userFollow = false
    /**
     * True while a reverse-geocode of the user's location is in flight, so changeButtonState does
     * not start a second lookup on every location update.
     */
    private var userFollowLookup = false
    private var nowPoint = PointType.FROM
    /**
     * Cleared after the first onResume, so the delayed onMapReady is scheduled only once.
     */
    var firstResume: Boolean = true
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // MapKit and the transport module are initialized before inflating the layout that
        // contains the map view; the presenter is created here so setupView can read its lists.
        MapKitFactory.initialize(context)
        TransportFactory.initialize(context)
        
        rootView = inflater.inflate(R.layout.fragment_city, container, false)
        presenter = CityPresenter(this)
        
        return rootView
    }
    
    override fun onResume() {
        super.onResume()
        if (firstResume) {
            // On the first resume the controller's onMapReady is posted to run 1000 ms later;
            // later resumes only forward onResume.
            requireView().mapView.postDelayed({ mapController.onMapReady() }, 1000)
        } else {
            mapController.onResume()
        }
        firstResume = false
    }
    
    override fun onPause() {
        super.onPause()
        // Clearing the flag lets a location fix after the next resume start a new address lookup.
        userFollowLookup = false
        mapController.onPause()
    }
    
    private fun setupView() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        
        requireView().recyclerRoutes.layoutManager = layoutManager
        searchAdapter = StopSearchAdapter(requireContext(), R.layout.stop_search_result, presenter.places, this)
        requireView().resultsListView.adapter = searchAdapter
        
        routesAdapter = CityRouteAdapter(requireContext(), presenter.routeVariants, this)
        requireView().recyclerRoutes.adapter = routesAdapter
        
        requireView().routeListButton.setOnClickListener { setRouteListState(RouteListState.ACTIVE) }
        requireView().hideRouteListButton.setOnClickListener { setRouteListState(RouteListState.CAN_SHOW) }
        requireView().backButton.setOnClickListener { setSearchState(SearchState.INACTIVE) }
        requireView().zoomInButton.setOnClickListener {
            val position = requireView().mapView.map.cameraPosition.target
            mapController.navigateCamera(
                    position.latitude,
                    position.longitude,
                    requireView().mapView.map.cameraPosition.zoom + 1f
            )
        }
        requireView().zoomOutButton.setOnClickListener {
            val position = requireView().mapView.map.cameraPosition.target
            mapController.navigateCamera(
                    position.latitude,
                    position.longitude,
                    requireView().mapView.map.cameraPosition.zoom - 1f
            )
        }
        requireView().userLocation.setOnClickListener {
            mapController.getUserLocation()
        }
        // Returning false passes the touch on to the field's normal handling. On finger-up the
        // search panel opens for the start point, prefilled with st1's address if one is set.
        requireView().startSearchEditText.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                setSearchState(SearchState.ACTIVE)
                
                nowPoint = PointType.FROM
                
                if (st1 != null) {
                    requireView().searchEditText.setText(st1!!.address)
                }
            }
            
            false
        }
        requireView().endSearchEditText.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                setSearchState(SearchState.ACTIVE)
                
                nowPoint = PointType.TO
                
                if (st2 != null) {
                    requireView().searchEditText.setText(st2!!.address)
                }
            }
            
            false
        }
        // Swaps both the address models and the visible texts. Routes are re-requested only when
        // both ends are set.
        requireView().swapStationsButton.setOnClickListener {
            val temp = st1
            st1 = st2
            st2 = temp
            
            val temp2 = requireView().startSearchEditText.text
            requireView().startSearchEditText.setText(requireView().endSearchEditText.text)
            requireView().endSearchEditText.setText(temp2)
            
            if(st1 != null && st2 != null) {
                checkSearchRoutes()
            }
        }
        
        // Query pipeline: text changes are debounced by 500 ms and repeated strings are dropped.
        // Only queries longer than two characters reach the presenter, so "abc" starts a search
        // while "ab" or an empty box does nothing. The subscription is kept in
        // presenter.disposables.
        val disposable = RxTextView.textChanges(requireView().searchEditText)
                .map { value -> value.toString() }
                .debounce(500, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .map { str ->
                    if (str.length > 2) {
                        println("SKL str.count() > 2")
                        setSearchSubState(SearchSubState.LOADING)
                        presenter.findPlaces(str)
                    }
                }
                .subscribe { Log.e("Error", it.toString()) }
        presenter.disposables.add(disposable)
        
        // The controller is created last; onResume, the zoom and location buttons, and
        // checkSearchRoutes all use it. onViewCreated runs before onResume, so it exists by then.
        mapController = YandexMapController(requireView().mapView, this, layoutInflater, resources, WeakReference(this))
    }
    
    private fun setPointState(state: PointState) {
        when (state) {
            PointState.NO_POINTS -> {
                requireView().swapStationsButton.visibility = View.GONE
                requireView().endSearchBar.visibility = View.GONE
                
                requireView().startSearchEditText.setText("")
                requireView().endSearchEditText.setText("")
            }
            PointState.HAS_POINT -> {
                requireView().swapStationsButton.visibility = View.VISIBLE
                requireView().endSearchBar.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }
    
    /**
     * ACTIVE opens the results panel with an empty query and shows the keyboard. INACTIVE hides
     * the panel and keyboard, then empties the presenter's places list and refreshes the adapter
     * built on it. Clearing the text also passes through the search pipeline, where the length
     * check ignores it.
     */
    fun setSearchState(state: SearchState) {
        when (state) {
            SearchState.ACTIVE -> {
                requireView().resultsView.visibility = View.VISIBLE
                requireView().backButton.setEnabled(true)
                
                requireView().searchEditText.text.clear()
                requireView().searchEditText.showKeyboard()
            }
            SearchState.INACTIVE -> {
                requireView().resultsView.visibility = View.GONE
                requireView().backButton.setEnabled(false)
                
                requireView().searchEditText.setText("")
                requireView().searchEditText.hideKeyboard()
                
                presenter.places.clear()
                searchAdapter.notifyDataSetChanged()
            }
            else -> {
            }
        }
    }
    
    /**
     * LOADING shows the spinner; NONE hides it and refreshes the results adapter.
     */
    private fun setSearchSubState(state: SearchSubState) {
        when (state) {
            SearchSubState.LOADING -> {
                requireView().searchProgressBar.visibility = View.VISIBLE
            }
            SearchSubState.NONE -> {
                requireView().searchProgressBar.visibility = View.GONE
                
                searchAdapter.notifyDataSetChanged()
            }
            else -> {
            }
        }
    }
    
    /**
     * ACTIVE requires a non-null title because of the !! and uses an empty description when desc
     * is null. Each ACTIVE call replaces placeFragment, so NONE dismisses only the most recently
     * shown dialog.
     */
    private fun setPointModalState(state: PointModalState,
                                   title: String? = null,
                                   desc: String? = null) {
        when (state) {
            PointModalState.ACTIVE -> {
                placeFragment = PlaceDialogFragment.newInstance(title!!, desc ?: "")
                placeFragment?.show(requireFragmentManager(), null)
            }
            PointModalState.NONE -> {
                placeFragment?.dismiss()
            }
            else -> {
            }
        }
    }
    
    private fun setRouteListState(state: RouteListState) {
        when (state) {
            RouteListState.CAN_SHOW -> {
                requireView().routeListButton.visibility = View.VISIBLE
                requireView().layRoutes.visibility = View.GONE
            }
            RouteListState.ACTIVE -> {
                requireView().layRoutes.visibility = View.VISIBLE
                requireView().routeListButton.visibility = View.VISIBLE
            }
            RouteListState.NONE -> {
                requireView().layRoutes.visibility = View.GONE
                requireView().routeListButton.visibility = View.GONE
            }
            else -> {
            }
        }
    }
    
    /**
     * A blank keyUser sends the user to registration through MainActivity; otherwise the route's
     * variants are passed to the order screen.
     */
    override fun onItemClicked(mmRoute: RouteMultiModalVariantApiModel) {
        if (MainPreferences.keyUser.isBlank()) {
            (activity as MainActivity).needRegister()
        } else {
            startActivity(CheckCityOrderActivity.newIntent(rootView.context, mmRoute.routeVariants))
        }
    }
    
    override fun onStart() {
        super.onStart()
        MapKitFactory.getInstance().onStart()
        requireView().mapView.onStart()
    }

    /**
     * The map is stopped before super.onStop, the reverse of the order used in onStart.
     */
    override fun onStop() {
        MapKitFactory.getInstance().onStop()
        requireView().mapView.onStop()
        super.onStop()
    }
    
    /**
     * Clears the controller's subscriptions, drawn objects and route data before anything else, so
     * old routes never mix with a new search. With both ends set it searches; with only st2 set it
     * uses the user's location as the start. Example: st2 set, st1 null and a known location leads
     * to getLocationAddress, then onSuccessLoadAddress sets st1 and calls this again, which now
     * finds both ends and searches. With no location yet, it only requests a fix, and
     * changeButtonState continues once one arrives.
     */
    private fun checkSearchRoutes() {
        mapController.disposeBag.clear()
        mapController.clearMap()
        mapController.massTransitRoutes.clear()
        mapController.routeVariants.clear()
        mapController.transportPlaceMarks.clear()
    
        if (st1 != null && st2 != null) {
            mapController.searchYandexRoute(st1!!, st2!!)
        }
    
        if (st1 != null || st2 != null) {
            setPointState(PointState.HAS_POINT)
        
            // Only the destination is set: use the user's location as the start point
            if (st2 != null && st1 == null) {
                if (mapController.userLocationPoint == null) {
                    userFollow = true
                    mapController.getUserLocation()
                    return
                }
            
                userFollow = true
                userFollowLookup = true
                presenter.getLocationAddress(mapController.userLocationPoint!!.latitude, mapController.userLocationPoint!!.longitude)
                
                return
            }
        }
    }
    
    /**
     * Forwards route data from the map controller to the presenter, which answers with
     * onSuccessLoadCityRoutes or onFailLoadCityRoutes.
     */
    override fun getRouteVariants(yandexRoutes: ArrayList<ArrayList<CityYandexRouteApiModel>>) {
        presenter.getRouteVariants(yandexRoutes)
    }
    
    override fun getMapTransport(krIds: ArrayList<Long>) {
        presenter.getMapTransport(krIds)
    }
    
    /**
     * Swaps the location icon. When a fix arrives while a follow request is pending and no lookup
     * is running, it starts the reverse-geocode that onSuccessLoadAddress turns into st1.
     */
    override fun changeButtonState(fixed: Boolean) {
        try {
            requireView().userLocation.setImageResource(if (fixed) R.drawable.location_fixed else R.drawable.location_not_fixed)
        } catch (e: Error) {
            e.printStackTrace()
        }
        
        if (fixed && userFollow && !userFollowLookup) {
            if (mapController.userLocationPoint != null) {
                userFollowLookup = true
                presenter.getLocationAddress(mapController.userLocationPoint!!.latitude, mapController.userLocationPoint!!.longitude)
            }
        }
    }
    
    override fun clearMarker() {
        mapController.hidePlaces()
    }
    
    /**
     * Modal "from" button: the address the modal shows becomes the start point; onRouteToClick
     * below does the same for the end.
     */
    override fun onRouteFromClick() {
        setPointModalState(PointModalState.NONE)
    
        st1 = focusAddress
        requireView().startSearchEditText.setText(st1!!.address)
        
        checkSearchRoutes()
    }
    
    override fun onRouteToClick() {
        setPointModalState(PointModalState.NONE)
        
        st2 = focusAddress
        requireView().endSearchEditText.setText(st2!!.address)
        
        checkSearchRoutes()
    }
    
    /**
     * Closes the search panel and geocodes the chosen address text; the answer arrives in
     * onSuccessLoadLocation, and focusAddress is then overwritten with presenter.address.
     */
    override fun onSelectPlace(place: AddressApiModel) {
        setSearchState(SearchState.INACTIVE)
        
        focusAddress = place
        presenter.getAddressLocation(place.address)
    }
    
    /**
     * Puts the address and ", " in the box with the cursor at the end so typing continues after
     * it; the change also goes through the debounced search.
     */
    override fun addToSearch(place: AddressApiModel) {
        requireView().searchEditText.setText(place.address + ", ")
        requireView().searchEditText.setSelection(requireView().searchEditText.text.length)
    }
    
    /**
     * A map tap remembers the point for the marker and asks for its address, which arrives in
     * onSuccessLoadAddress.
     */
    override fun onTap(point: Point) {
        selectedPoint = point
        presenter.getLocationAddress(point.latitude, point.longitude)
    }
    
    /**
     * If the search was for the end field and a start exists, the result becomes st2 and routes
     * are searched. Otherwise a marker is shown, the camera zooms to 16 and the modal opens; lat
     * and lon must be non-null here.
     */
    override fun onSuccessLoadLocation() {
        focusAddress = presenter.address!!
        
        if (nowPoint == PointType.TO && st1 != null) {
            st2 = focusAddress
            requireView().endSearchEditText.setText(st2!!.address)
    
            checkSearchRoutes()
        } else {
            mapController.showPlace(Point(focusAddress.lat!!, focusAddress.lon!!))
            mapController.navigateCamera(focusAddress.lat!!, focusAddress.lon!!, 16f)
    
            setPointModalState(PointModalState.ACTIVE, focusAddress.placeTitle, focusAddress.placeDesc)
        }
    }
    
    override fun onSuccessLoadMapTransport() {
        mapController.drawMapTransport(presenter.mapTransport)
    }
    
    /**
     * New variants fill the list adapter and the map. The list stays collapsed behind its button
     * (CAN_SHOW) until the user opens it.
     */
    override fun onSuccessLoadCityRoutes() {
        routesAdapter.items = presenter.routeVariants
        routesAdapter.notifyDataSetChanged()
        
        setRouteListState(RouteListState.CAN_SHOW)
        
        mapController.routeVariants = presenter.routeVariants
        mapController.drawRoutes()
    }
    
    override fun onFailLoadCityRoutes() {
        setRouteListState(RouteListState.NONE)
        
        showMessage("Ошибка загрузки маршрутов")
    }
    
    override fun onSuccessLoadCityPlaces() {
        searchAdapter.notifyDataSetChanged()
        
        setSearchSubState(SearchSubState.NONE)
    }
    
    override fun onFailLoadCityPlaces() {
        setSearchSubState(SearchSubState.NONE)
    }
    
    /**
     * Handles two callers. With userFollow set, the address is the user's location: both flags are
     * cleared first and it becomes st1, so checkSearchRoutes now finds both ends. Otherwise it
     * answers a map tap and shows a marker at selectedPoint with the modal.
     */
    override fun onSuccessLoadAddress() {
        focusAddress = presenter.address!!

        if (userFollow) {
            userFollow = false
            userFollowLookup = false
            
            setPointModalState(PointModalState.NONE)
            
            st1 = focusAddress
            requireView().startSearchEditText.setText(st1!!.address)
    
            checkSearchRoutes()
            
        } else {
            val latitude = selectedPoint.latitude
            val longitude = selectedPoint.longitude
            mapController.showPlace(Point(latitude, longitude))
            setPointModalState(PointModalState.ACTIVE, presenter.address!!.address, presenter.address!!.description)
        }
    }

    override fun showProgress() {
        requireView().layLoading.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        requireView().layLoading.visibility = View.GONE
    }

    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BasicPresenter<BasicView> = presenter as BasicPresenter<BasicView>

    /**
     * Drops any pending follow request; changeButtonState will not retry until checkSearchRoutes
     * sets userFollow again.
     */
    override fun onFailLoadAddress() {
        userFollow = false
        userFollowLookup = false
    }

}
