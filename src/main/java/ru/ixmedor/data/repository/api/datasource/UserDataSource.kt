/*
 * Turns user-account, notification, complaint and reference requests into calls on the injected
 * userApi, returning its Observable or Single as it is. Almost every call puts
 * MainPreferences.keyClient and keyUser first, read at call time; getMobileClient is the one that
 * sends only the user model. The complaint calls also attach device data from ClientInfoObject and
 * the stored push token, so those singletons must be filled before a complaint is sent.
 */
package ru.ixmedor.data.repository.api.datasource

import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.RequestBody
import ru.ixmedor.ClientInfoObject
import ru.ixmedor.MainPreferences
import ru.ixmedor.data.repository.api.model.BaseResponseApiModel
import ru.ixmedor.data.repository.api.model.BaseResponseTypeApiModel
import ru.ixmedor.data.repository.api.model.CountryApiModel
import ru.ixmedor.data.repository.api.model.NotificationApiModel
import ru.ixmedor.data.repository.api.model.ReferenceInfoApiModel
import ru.ixmedor.data.repository.api.model.UserApiModel
import ru.ixmedor.data.repository.api.model.UserClientApiModel
import ru.ixmedor.data.repository.api.provider.ApiServiceProvider

class UserDataSource(val userApi: ApiServiceProvider) {

    init {
        ApiServiceProvider.create()
    }

    fun getNotificationList(): Single<ArrayList<NotificationApiModel>> {
        return userApi.getNotificationList(
                MainPreferences.keyClient,
                MainPreferences.keyUser)
    }

    /**
     * Unlike the other requests, this one carries no client or user key, only the given model, so
     * it does not depend on the stored keys.
     */
    fun getMobileClient(user: UserClientApiModel): Observable<UserClientApiModel> {
        return userApi.getClient(user)
    }

    fun getAppInfo(user: UserClientApiModel): Observable<UserClientApiModel> {
        return userApi.getAppInfo(
                MainPreferences.keyClient,
                MainPreferences.keyUser, user)
    }

    /**
     * createMobileUser, confirmMobileUser and authMobileUser all take a UserApiModel. Create
     * answers with a BaseResponseTypeApiModel, while confirm and auth answer with a UserApiModel.
     */
    fun createMobileUser(user: UserApiModel): Observable<BaseResponseTypeApiModel> {
        return userApi.createUser(
                MainPreferences.keyClient,
                MainPreferences.keyUser, user)
    }

    fun confirmMobileUser(user: UserApiModel): Observable<UserApiModel> {
        return userApi.confirmUser(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                user)
    }

    fun authMobileUser(user: UserApiModel): Observable<UserApiModel> {
        return userApi.authUser(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                user)
    }

    fun forgetRequestUser(user: UserApiModel): Observable<BaseResponseTypeApiModel> {
        return userApi.forgetRequestUser(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                user)
    }

    fun forgetConfirmUser(user: UserApiModel): Observable<UserApiModel> {
        return userApi.forgetConfirmUser(
                MainPreferences.keyClient,
                MainPreferences.keyUser, user)
    }

    /**
     * Only the two preference keys are sent, so the request is identified by nothing but the
     * stored keys.
     */
    fun deleteUser(): Observable<BaseResponseTypeApiModel> {
        return userApi.deleteUser(
                MainPreferences.keyClient,
                MainPreferences.keyUser)
    }

    /**
     * Each photo part is paired with the RequestBody that follows it, and all six may be null. The
     * values reach userApi in one fixed order: keys, contact fields, OS version, app version,
     * device, the three photo and body pairs, then the push token.
     */
    fun complaintsAdd(name: String,
                      comment: String,
                      email: String,
                      phone: String,
                      photo1: MultipartBody.Part?,
                      request1: RequestBody?,
                      photo2: MultipartBody.Part?,
                      request2: RequestBody?,
                      photo3: MultipartBody.Part?,
                      request3: RequestBody?) : Single<BaseResponseApiModel> {
        return userApi.complaintsAdd(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                name,
                comment,
                email,
                phone,
                ClientInfoObject.osVersion,
                ClientInfoObject.appVersion,
                ClientInfoObject.device,
                photo1,
                request1,
                photo2,
                request2,
                photo3,
                request3,
                MainPreferences.pushToken)
    }

    /**
     * This overload has no attachments. It sends the same fields in the same order as above, minus
     * the photo pairs, through a separate complaintsAdd on userApi.
     */
    fun complaintsAdd(name: String,
                      comment: String,
                      email: String,
                      phone: String): Single<BaseResponseApiModel> {
        return userApi.complaintsAdd(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                name,
                comment,
                email,
                phone,
                ClientInfoObject.osVersion,
                ClientInfoObject.appVersion,
                ClientInfoObject.device,
                MainPreferences.pushToken)
    }

    fun getReferenceInfo(): Single<ArrayList<ReferenceInfoApiModel>> {
        return userApi.getReferenceInfo(
                MainPreferences.keyClient,
                MainPreferences.keyUser)
    }

    /**
     * The country is passed as given after the keys. The reply is a list, so it may hold several
     * entries or none.
     */
    fun getCountryIata(country: String): Single<ArrayList<CountryApiModel>> {
        return userApi.getCountryIata(
                MainPreferences.keyClient,
                MainPreferences.keyUser,
                country)
    }

}
