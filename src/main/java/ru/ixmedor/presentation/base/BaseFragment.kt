/*
 * Shared base for fragments that act as a BasicView, with long toasts for messages and analytics
 * events sent to Firebase Analytics and YandexMetrica. Unlike the activity base, it tells the
 * presenter to stop from onPause, so that work ends as soon as the fragment leaves the foreground.
 */
package ru.ixmedor.presentation.base

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.yandex.metrica.YandexMetrica
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView

abstract class BaseFragment : Fragment(), BasicView {

  abstract fun getPresenter(): BasicPresenter<BasicView>

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onPause() {
    getPresenter().onStop()
    super.onPause()
  }

  override fun showMessage(mess: String) {
    Toast.makeText(context, mess, Toast.LENGTH_LONG).show()
  }

  override fun logEvent(name: String, params: Bundle?) {
    // requireContext needs the fragment to be attached. Params go to Firebase only.
    try {
      FirebaseAnalytics.getInstance(requireContext()).logEvent(name, params)
      YandexMetrica.reportEvent(name)
    } catch (e: Error) {
      e.printStackTrace()
    }
  }
}
