// Stand-in for Yandex MapKit's location manager (MapKit is not served): the app creates it and calls nothing on it.
package com.yandex.mapkit.location

class LocationManager
