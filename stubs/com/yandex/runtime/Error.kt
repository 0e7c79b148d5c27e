// Stand-in for Yandex MapKit runtime's error type (MapKit is not served).
package com.yandex.runtime

interface Error
