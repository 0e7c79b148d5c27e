/*
 * Chooses between a local store (PassengerDbDataSource) and a remote one (PassengersApiDataSource)
 * for favourite passengers. Create, delete and list take a fromLocal flag: the local branch works
 * through the database data source, and the remote branch returns the API stream. Local create and
 * delete return null instead of an Observable, so callers must null-check the result. Update
 * always goes remote, while single lookup, bulk store and clearing always go local.
 */
package ru.ixmedor.data.repository

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import ru.ixmedor.data.model.PassengerModel
import ru.ixmedor.data.repository.api.datasource.PassengersApiDataSource
import ru.ixmedor.data.repository.api.model.BaseResponseTypeApiModel
import ru.ixmedor.data.repository.api.provider.ApiServiceProvider
import ru.ixmedor.data.repository.db.datasource.PassengerDbDataSource

/**
 * Репозиторий для работы c пассажирами:
 * добавление, редактирование, удаление.
 */
class PassengerRepository {

    var realm = Realm.getDefaultInstance()
    var dbDataSource = PassengerDbDataSource()
    val apiDataSource: PassengersApiDataSource = PassengersApiDataSource(ApiServiceProvider.create())

    /**
     *обновление всех избранных пассажиров вместе со списком их документов
     */
    fun storePassengers(
        passengers: List<PassengerModel>
    ) {
        dbDataSource.checkPassengers(passengers)
    }

    /**
     *создание изранного пассажира вместе со списком его документов
     */
    fun createFavPassenger(fromLocal: Boolean, passenger: PassengerModel): Observable<PassengerModel>? {
        return if (fromLocal) {
            dbDataSource.storePassenger(passenger)
            null
        } else {
            apiDataSource.createFavPassenger(passenger)
        }
    }

    /**
     *обновление изранного пассажира вместе со списком его документов
     */
    fun updateFavPassenger(id: String, passenger: PassengerModel): Observable<PassengerModel> {
        return apiDataSource.updateFavPassenger(id, passenger)
    }

    /**
     *удаление изранного пассажира
     */
    fun deletePassenger(fromLocal: Boolean, id: String): Observable<BaseResponseTypeApiModel>? {
        return if (fromLocal) {
            dbDataSource.deletePassenger(id);
            null
        } else {
            apiDataSource.deleteFavPassenger(id);
        }
    }

    /**
     *удаление всех избранных пассажиров из базы
     */
    fun cleanPassengers() {
        dbDataSource.clearPassengers()
    }

    /**
     * получить одного пассажира из избранных по id or null
     */
    fun getPassenger(main: Int? = null, id: String? = null): PassengerModel? {
        // Returns a passenger only when the query finds exactly one match; zero or several matches
        // give null. Both branches make the same call, and the branching only skips the query when
        // main and id are both null. When main is set, id is passed along too and may be null.
        if (main != null) {
            val list = dbDataSource.getPassengerFromRealm(id, main)
            if (list.size == 1) return list.first()
        } else if (id != null) {
            val list = dbDataSource.getPassengerFromRealm(id, main)
            if (list.size == 1) return list.first()
        }
        return null
    }

    /**
     * получить список изранных пассажиров
     */
    fun passengerList(fromLocal: Boolean): Observable<List<PassengerModel>> {
        return if (fromLocal) {
            // Local reads are subscribed and observed on the main thread. Remote reads run on the
            // io scheduler and deliver on the main thread, so subscribers of either branch receive
            // results on the main thread.
            dbDataSource.getPassengersFromRealm().subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
        } else {
            apiDataSource.getFavPassengers().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
    }

}
