/*
 * Declares accessors for a route variant's cost, int transport type, string route list and its
 * ordered stop records.
 */
package io.realm;

import ru.ixmedor.data.repository.db.model.CityRouteStopDbModel;

public interface ru_ixmedor_data_repository_db_model_CityRouteVariantDbModelRealmProxyInterface {
    public double realmGet$cost();

    public RealmList<String> realmGet$routeList();

    /**
     * Stops are a settable RealmList, unlike the getter-only collection on the stop side.
     */
    public RealmList<CityRouteStopDbModel> realmGet$stops();

    public int realmGet$transportType();

    public void realmSet$cost(double cost);

    public void realmSet$routeList(RealmList<String> routeList);

    public void realmSet$stops(RealmList<CityRouteStopDbModel> stops);

    public void realmSet$transportType(int transportType);
}
