/*
 * Settings screen that inflates preferences_fragment and turns four rows into links for reference
 * info, report, about and notifications. Each row opens its screen by passing the view's context
 * to that activity's newInstance.
 */
package ru.ixmedor.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import ru.ixmedor.R

class PreferencesFragment : Fragment() {

    /**
     * Assigned in onCreateView just before setupView runs; setupView reads it, so calling
     * setupView earlier throws.
     */
    private lateinit var fragment : View;

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        fragment = inflater.inflate(R.layout.preferences_fragment, container, false)

        setupView()
        return fragment
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Looks up each row by id as a RelativeLayout, so the layout must declare these ids with that
     * type.
     */
    fun setupView() {
        fragment.findViewById<RelativeLayout>(R.id.refInfoBtn).setOnClickListener {
            ReferenceInfoActivity.newInstance(fragment.context)
        }

        fragment.findViewById<RelativeLayout>(R.id.reportBtn).setOnClickListener {
            ReportActivity.newInstance(fragment.context)
        }

        fragment.findViewById<RelativeLayout>(R.id.aboutBtn).setOnClickListener {
            AboutActivity.newInstance(fragment.context)
        }

        fragment.findViewById<RelativeLayout>(R.id.notificationsBtn).setOnClickListener {
            NotificationsActivity.newInstance(fragment.context)
        }
    }

}
