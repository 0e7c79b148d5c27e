/*
 * Shared base for activities that act as a BasicView: messages appear as long toasts, and
 * analytics events go to Firebase Analytics and YandexMetrica. Subclasses supply the presenter,
 * and the activity's onStop tells that presenter to stop before the framework's own onStop runs.
 */
package ru.ixmedor.presentation.base

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.yandex.metrica.YandexMetrica
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView

abstract class BaseActivity : AppCompatActivity(), BasicView {

  abstract fun getPresenter(): BasicPresenter<BasicView>

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onStop() {
    getPresenter().onStop()
    super.onStop()
  }

  override fun showMessage(mess: String) {
    Toast.makeText(this, mess, Toast.LENGTH_LONG).show()
  }

  override fun logEvent(name: String, params: Bundle?) {
    // Only Error throwables are caught and printed here. Params reach Firebase only, since
    // YandexMetrica gets just the event name.
    try {
      FirebaseAnalytics.getInstance(applicationContext).logEvent(name, params)
      YandexMetrica.reportEvent(name)
    } catch (e: Error) {
      e.printStackTrace()
    }
  }
}
