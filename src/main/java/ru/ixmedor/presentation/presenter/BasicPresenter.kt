/*
 * Base for presenters: holds the view and subscriptions, which onStop clears for reuse.
 */
package ru.ixmedor.presentation.presenter

import io.reactivex.disposables.CompositeDisposable

abstract class BasicPresenter<T> {

    var disposables = CompositeDisposable()
    abstract var view: T

    open fun onStop() {
        disposables.clear()
    }
}
