/*
 * Declares accessors for a ticket's id, number, cost and linked route variant, plus a getter for
 * CityOrderDbModel records.
 */
package io.realm;

import ru.ixmedor.data.repository.db.model.CityOrderDbModel;
import ru.ixmedor.data.repository.db.model.CityRouteVariantDbModel;

public interface ru_ixmedor_data_repository_db_model_CityOrderTicketDbModelRealmProxyInterface {
    public double realmGet$cost();

    public long realmGet$id();

    public long realmGet$num();

    public CityRouteVariantDbModel realmGet$route();

    /**
     * This getter returns RealmResults, not RealmList, and has no matching setter, so the
     * collection cannot be assigned here.
     */
    public RealmResults<CityOrderDbModel> realmGet$tickets();

    public void realmSet$cost(double cost);

    public void realmSet$id(long id);

    public void realmSet$num(long num);

    public void realmSet$route(CityRouteVariantDbModel route);
}
