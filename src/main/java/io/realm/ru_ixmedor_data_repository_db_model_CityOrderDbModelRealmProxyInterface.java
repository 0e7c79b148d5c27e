/*
 * Declares get and set accessor pairs for a city order record. Creation, update and pay dates are
 * kept as strings, alongside email, error text, passenger count, payment URL and a list of
 * tickets.
 */
package io.realm;

import ru.ixmedor.data.repository.db.model.CityOrderTicketDbModel;

public interface ru_ixmedor_data_repository_db_model_CityOrderDbModelRealmProxyInterface {
    public String realmGet$createdAt();

    public String realmGet$email();

    public String realmGet$error();

    public long realmGet$id();

    public int realmGet$passCount();

    public String realmGet$payDate();

    /**
     * Tickets come back as a RealmList of CityOrderTicketDbModel, an ordered to-many link whose
     * setter takes a whole list.
     */
    public RealmList<CityOrderTicketDbModel> realmGet$tickets();

    public String realmGet$updatedAt();

    public String realmGet$urlPay();

    public void realmSet$createdAt(String createdAt);

    public void realmSet$email(String email);

    public void realmSet$error(String error);

    public void realmSet$id(long id);

    public void realmSet$passCount(int passCount);

    public void realmSet$payDate(String payDate);

    public void realmSet$tickets(RealmList<CityOrderTicketDbModel> tickets);

    public void realmSet$updatedAt(String updatedAt);

    public void realmSet$urlPay(String urlPay);
}
