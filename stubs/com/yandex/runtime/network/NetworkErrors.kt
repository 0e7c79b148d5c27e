// Stand-in for Yandex MapKit runtime's network errors (MapKit is not served): the server answered with an error / the server could not be reached.
package com.yandex.runtime.network

import com.yandex.runtime.Error

interface RemoteError : Error

interface NetworkError : Error
