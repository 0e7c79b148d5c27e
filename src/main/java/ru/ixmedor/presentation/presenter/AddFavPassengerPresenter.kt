/*
 * Drives the screen for adding and editing a favourite passenger. Each action sends a request
 * through PassengerRepository on the io scheduler, handles the reply on the main thread and
 * reports the outcome to the view. The observed request is made with false as the repository's
 * first argument, and after a successful reply the presenter calls the repository again with true.
 * Every subscription goes into the inherited disposables collection.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.data.model.PassengerModel
import ru.ixmedor.data.repository.PassengerRepository

class AddFavPassengerPresenter(override var view: AddFavPassengerPresenterView) :
  BasicPresenter<AddFavPassengerPresenter.AddFavPassengerPresenterView>() {

  private val passengerRepository = PassengerRepository()

  fun createFavPassenger(passenger: PassengerModel) {
    val d = passengerRepository.createFavPassenger(
      false,
      passenger
    )!!
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ passengerModel ->
        if (!passengerModel.error.isNullOrBlank() || passengerModel.id == null) {
          // A reply counts as failed when its error text is non-blank or it has no id. For
          // example, error null and id null shows the fixed message, while a blank error with an
          // id set takes the success branch.
          view.showMessage(
            if (passengerModel.error.isNullOrBlank()) "Ошибка добавления пассажира" else passengerModel.error!!
          )
        } else {
          // Repeated with true and the model the server returned. The return value of this call is
          // not used.
          passengerRepository.createFavPassenger(true, passengerModel)
          view.onSuccessCreateFavPassenger()
          view.showMessage("Пассажир успешно добавлен")
        }
      }, {
        view.showMessage("Ошибка добавления пассажира")
      })
    disposables.add(d)
  }

  fun updateFavPassenger(id: String, newPassenger: PassengerModel) {
    // This call with the old id happens before the update request is sent and whatever that
    // request's outcome.
    passengerRepository.deletePassenger(true, id)
    val d = passengerRepository.updateFavPassenger(id, newPassenger)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ passengerModel ->
        if (!passengerModel.error.isNullOrBlank() || passengerModel.id == null) {
          view.showMessage(
            if (passengerModel.error.isNullOrBlank()) "Ошибка изменения пассажира" else passengerModel.error!!
          )
        } else {
          passengerRepository.createFavPassenger(true, passengerModel)
          view.onSuccessCreateFavPassenger()
          view.showMessage("Данные пассажира успешно обновлены")
        }
      }, {
        view.showMessage("Ошибка изменения пассажира")
      })
    disposables.add(d)
  }

  fun deletePassenger(id: String) {
    val d = passengerRepository.deletePassenger(false, id)!!
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ passengerModel ->
        if (passengerModel.successType != null) {
          // Here success means a non-null successType, not an id as in create and update. The same
          // id is then passed again with true.
          passengerRepository.deletePassenger(true, id)
          view.onSuccessDeletePassenger()
          view.showMessage("Пассажир успешно удалён")
        } else {
          view.showMessage(
            if (passengerModel.errorType.isNullOrBlank()) "Ошибка удаления пассажира" else passengerModel.errorType!!
          )
        }
      }, {
        view.showMessage("Ошибка удаления пассажира")
      })
    disposables.add(d)
  }

  fun getPassenger(id: String): PassengerModel? {
    // A synchronous lookup that passes null where the other calls pass a boolean flag.
    return passengerRepository.getPassenger(
      null,
      id
    )
  }

  interface AddFavPassengerPresenterView : BasicView {
    fun onSuccessCreateFavPassenger()
    fun onSuccessDeletePassenger()
  }
}
