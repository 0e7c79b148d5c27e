/*
 * Declares accessors for a route stop's id, ksId, latitude, longitude and title, plus a getter for
 * route variant records.
 */
package io.realm;

import ru.ixmedor.data.repository.db.model.CityRouteVariantDbModel;

public interface ru_ixmedor_data_repository_db_model_CityRouteStopDbModelRealmProxyInterface {
    public long realmGet$id();

    public long realmGet$ksId();

    public double realmGet$lat();

    public double realmGet$lon();

    /**
     * Only a getter is declared, so these RealmResults of CityRouteVariantDbModel cannot be set
     * through this interface.
     */
    public RealmResults<CityRouteVariantDbModel> realmGet$stops();

    public String realmGet$title();

    public void realmSet$id(long id);

    public void realmSet$ksId(long ksId);

    public void realmSet$lat(double lat);

    public void realmSet$lon(double lon);

    public void realmSet$title(String title);
}
