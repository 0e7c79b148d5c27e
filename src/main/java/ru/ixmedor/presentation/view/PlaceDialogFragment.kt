/*
 * Shows a place in a bottom sheet with its title and two route buttons. newInstance packs the
 * title and description into the arguments bundle. onViewCreated reads them back, shortens the
 * title when there is no description, and wires each button to forward its event to a
 * MapPlaceListener and then dismiss the sheet. The listener comes from MainActivity's
 * activeFragment in onAttach, and onDetach tells it to clear its marker before dropping it.
 */
package ru.ixmedor.presentation.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.ixmedor.R

/**
 * Bundle keys shared by newInstance and onViewCreated; both sides must use these same constants.
 */
const val arg_desc = "desc"
const val arg_title = "title"

class PlaceDialogFragment : BottomSheetDialogFragment() {

    interface MapPlaceListener {
        fun onRouteFromClick()
        fun onRouteToClick()
        fun clearMarker()
    }

    companion object {
        fun newInstance(title: String, desc: String): PlaceDialogFragment {
            val fragment = PlaceDialogFragment()

            val bundle = Bundle()
            bundle.putString(arg_title,title)
            bundle.putString(arg_desc,desc)
            fragment.arguments = bundle

            return fragment
        }
    }

    // Use this instance of the interface to deliver action events
    private var listener: MapPlaceListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_place, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be MainActivity, and an activeFragment that does not implement
        // MapPlaceListener makes attaching throw.
        if ((context as MainActivity).activeFragment is MapPlaceListener) {
            listener = (context.activeFragment as MapPlaceListener)
        } else {
            throw RuntimeException("$context must implement ItemClickListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // The marker is cleared before the reference is dropped, so it is removed whichever way
        // the sheet goes away.
        listener?.clearMarker();
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var title  = this.arguments?.getString(arg_title);
        // The !! requires a description in the arguments, and newInstance always supplies one. An
        // empty string, not null, means there is no description.
        val desc = this.arguments?.getString(arg_desc)!!;
        // With no description, a comma-separated title keeps only its first two parts, so "Main
        // St, 5, Town" becomes "Main St 5". With exactly two parts, both are joined the same way.
        if (desc.length == 0 && title!!.split(", ").size > 1) {
            // Any exception here leaves the title unchanged, because the new value is assigned
            // last.
            try {
                val parts = title.split(", ")
                val addr = parts.subList(2, maxOf(2, parts.size - 1)).joinToString(", ")
                title = parts[0] + " " + parts[1];
            } catch (err : Exception) { }
        }

        if (desc.length == 0) {
            val cnt = title!!.split(", ").size;

        }

        requireView().findViewById<AppCompatButton>(R.id.btnRouteFrom).setOnClickListener {
            // Once the listener is cleared after detach, the ?. turns a late click into a plain
            // dismiss.
            this.listener?.onRouteFromClick()
            this.dismiss();
        }
        requireView().findViewById<AppCompatButton>(R.id.btnRouteTo).setOnClickListener {
            this.listener?.onRouteToClick()
            this.dismiss();
        }

        // Shows the title after any shortening done above.
        requireView().findViewById<TextView>(R.id.titleTextView).setText(title)
    }


}
