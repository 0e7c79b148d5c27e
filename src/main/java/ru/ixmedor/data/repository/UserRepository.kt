/*
 * Gives callers one place to reach user, account, notification, complaint and reference-data calls
 * by forwarding each method straight to a single UserDataSource with the same arguments. No method
 * adds logic of its own: the Single or Observable returned by the data source is handed back
 * unchanged, so subscribing, threading and error handling stay with the caller.
 */
package ru.ixmedor.data.repository

import io.reactivex.Observable
import io.reactivex.Single

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody

import ru.ixmedor.data.repository.api.datasource.UserDataSource
import ru.ixmedor.data.repository.api.model.BaseResponseApiModel
import ru.ixmedor.data.repository.api.model.BaseResponseTypeApiModel
import ru.ixmedor.data.repository.api.model.CountryApiModel
import ru.ixmedor.data.repository.api.model.NotificationApiModel
import ru.ixmedor.data.repository.api.model.ReferenceInfoApiModel
import ru.ixmedor.data.repository.api.model.UserApiModel
import ru.ixmedor.data.repository.api.model.UserClientApiModel
import ru.ixmedor.data.repository.api.provider.ApiServiceProvider

class UserRepository {
    /**
     * Built once per repository from a fresh ApiServiceProvider.create(), so two UserRepository
     * instances do not share this data source; it is public, so callers can also reach it
     * directly.
     */
    val userDataSource = UserDataSource(ApiServiceProvider.create())

    fun getNotificationList(): Single<ArrayList<NotificationApiModel>> = userDataSource.getNotificationList()

    fun getMobileClient(user: UserClientApiModel): Observable<UserClientApiModel> = userDataSource.getMobileClient(user)

    fun getAppInfo(user: UserClientApiModel): Observable<UserClientApiModel> = userDataSource.getAppInfo(user)

    fun createMobileUser(user: UserApiModel): Observable<BaseResponseTypeApiModel> = userDataSource.createMobileUser(user)

    fun confirmMobileUser(user: UserApiModel): Observable<UserApiModel> = userDataSource.confirmMobileUser(user)

    fun authMobileUser(user: UserApiModel): Observable<UserApiModel> = userDataSource.authMobileUser(user)

    fun forgetRequestUser(user: UserApiModel): Observable<BaseResponseTypeApiModel> = userDataSource.forgetRequestUser(user)

    fun forgetConfirmUser(user: UserApiModel): Observable<UserApiModel> = userDataSource.forgetConfirmUser(user)

    fun deleteUser(): Observable<BaseResponseTypeApiModel> = userDataSource.deleteUser()

    /**
     * Attachment variant: each of the three photo parts is paired with its own RequestBody, and
     * any pair may be null; all ten values are forwarded in the same order without checks.
     */
    fun complaintsAdd(name: String, comment: String, email: String, phone: String,
                      photo1: MultipartBody.Part?, request1: RequestBody?,
                      photo2: MultipartBody.Part?, request2: RequestBody?,
                      photo3: MultipartBody.Part?, request3: RequestBody?): Single<BaseResponseApiModel> =
        userDataSource.complaintsAdd(name, comment, email, phone,
            photo1, request1, photo2, request2, photo3, request3)

    /**
     * Overload for a complaint with only the text fields, calling the matching four-argument
     * method on the data source.
     */
    fun complaintsAdd(name: String, comment: String, email: String, phone: String): Single<BaseResponseApiModel>
            = userDataSource.complaintsAdd(name, comment, email, phone)

    fun getReferenceInfo(): Single<ArrayList<ReferenceInfoApiModel>> = userDataSource.getReferenceInfo()

    fun getCountryIata(country: String): Single<ArrayList<CountryApiModel>> = userDataSource.getCountryIata(country)
}
