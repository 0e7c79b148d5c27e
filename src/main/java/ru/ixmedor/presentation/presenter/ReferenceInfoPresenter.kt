/*
 * Loads reference entries from the user repository for a view to display. The request runs on the
 * io scheduler and the result comes back on the main thread. refList is replaced before the view
 * is told to show it.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.ixmedor.data.repository.UserRepository
import ru.ixmedor.data.repository.api.model.ReferenceInfoApiModel

class ReferenceInfoPresenter(override var view: ReferenceInfoPresenterView) :
    BasicPresenter<ReferenceInfoPresenter.ReferenceInfoPresenterView>() {

    interface ReferenceInfoPresenterView : BasicView  {
        fun onSuccessGetReferenceInfo()
    }

    val userRepository: UserRepository = UserRepository()
    var refList: ArrayList<ReferenceInfoApiModel> = arrayListOf()


    fun getReferenceInfo() {
        view.showProgress()

        userRepository.getReferenceInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view.hideProgress() }
            .subscribe({
                refList = it

                view.onSuccessGetReferenceInfo()
            }, {
                it.printStackTrace()
                view.showMessage("Ошибка соединения")
            })
            .let { disposables.add(it) }
    }
}
