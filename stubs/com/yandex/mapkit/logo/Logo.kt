// Stand-in for Yandex MapKit's logo placement (MapKit is not served): keeps where the logo is to be aligned.
package com.yandex.mapkit.logo

enum class HorizontalAlignment { LEFT, CENTER, RIGHT }

enum class VerticalAlignment { TOP, BOTTOM }

class Alignment(val horizontalAlignment: HorizontalAlignment, val verticalAlignment: VerticalAlignment)

class Logo {
    var alignment = Alignment(HorizontalAlignment.RIGHT, VerticalAlignment.BOTTOM)
        private set

    fun setAlignment(alignment: Alignment) {
        this.alignment = alignment
    }
}
