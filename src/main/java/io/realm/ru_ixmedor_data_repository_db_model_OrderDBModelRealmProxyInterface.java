/*
 * Pairs accessors for an order, the hub of this model set: it holds RealmList collections of
 * tickets, trips, passengers, insurance, avia records, city tickets and extra orders, next to
 * scalar contact, card and date fields. Several children, such as trips, passengers and extra
 * orders, also carry their own orderId. The same relation can therefore be reached through list
 * membership here or by matching that numeric back-reference.
 */
package io.realm;

public interface ru_ixmedor_data_repository_db_model_OrderDBModelRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    /**
     * isRound is an int rather than a boolean, so callers compare it numerically.
     */
    public int realmGet$isRound();
    public void realmSet$isRound(int value);
    /**
     * Each list getter returns a RealmList; on a managed object, changes to it go to the database
     * and need an open write transaction.
     */
    public RealmList<ru.ixmedor.data.repository.db.model.TripTicketDbModel> realmGet$tripTickets();
    public void realmSet$tripTickets(RealmList<ru.ixmedor.data.repository.db.model.TripTicketDbModel> value);
    public RealmList<ru.ixmedor.data.repository.db.model.TripDBModel> realmGet$trips();
    public void realmSet$trips(RealmList<ru.ixmedor.data.repository.db.model.TripDBModel> value);
    public RealmList<ru.ixmedor.data.repository.db.model.OrderPassengerDbModel> realmGet$passengers();
    public void realmSet$passengers(RealmList<ru.ixmedor.data.repository.db.model.OrderPassengerDbModel> value);
    public String realmGet$email();
    public void realmSet$email(String value);
    /**
     * createdAt and tripDate are plain Strings, so sorting or comparing them depends on their text
     * format rather than on a date type.
     */
    public String realmGet$createdAt();
    public void realmSet$createdAt(String value);
    public String realmGet$tripDate();
    public void realmSet$tripDate(String value);
    public String realmGet$cardHash();
    public void realmSet$cardHash(String value);
    public String realmGet$cardPan();
    public void realmSet$cardPan(String value);
    public RealmList<ru.ixmedor.data.repository.db.model.InsuranceDbModel> realmGet$insurance();
    public void realmSet$insurance(RealmList<ru.ixmedor.data.repository.db.model.InsuranceDbModel> value);
    /**
     * Avia data is split over four parallel lists of tickets, trips, per-passenger services and
     * services, which refer to one another through the long id fields on those models rather than
     * through links.
     */
    public RealmList<ru.ixmedor.data.repository.db.model.TripTicketAviaDbModel> realmGet$tripTicketsAvia();
    public void realmSet$tripTicketsAvia(RealmList<ru.ixmedor.data.repository.db.model.TripTicketAviaDbModel> value);
    public RealmList<ru.ixmedor.data.repository.db.model.TripAviaDbModel> realmGet$tripsAvia();
    public void realmSet$tripsAvia(RealmList<ru.ixmedor.data.repository.db.model.TripAviaDbModel> value);
    public RealmList<ru.ixmedor.data.repository.db.model.TripPassengerServiceAviaDbModel> realmGet$tripPassengerServicesAvia();
    public void realmSet$tripPassengerServicesAvia(RealmList<ru.ixmedor.data.repository.db.model.TripPassengerServiceAviaDbModel> value);
    public RealmList<ru.ixmedor.data.repository.db.model.ServiceAviaDbModel> realmGet$servicesAvia();
    public void realmSet$servicesAvia(RealmList<ru.ixmedor.data.repository.db.model.ServiceAviaDbModel> value);
    public RealmList<ru.ixmedor.data.repository.db.model.CityOrderTicketDbModel> realmGet$cityTickets();
    public void realmSet$cityTickets(RealmList<ru.ixmedor.data.repository.db.model.CityOrderTicketDbModel> value);
    public RealmList<ru.ixmedor.data.repository.db.model.ExtraOrderDbModel> realmGet$extraOrders();
    public void realmSet$extraOrders(RealmList<ru.ixmedor.data.repository.db.model.ExtraOrderDbModel> value);
    public RealmList<ru.ixmedor.data.repository.db.model.ExtraOrderItemDbModel> realmGet$extraOrderItems();
    public void realmSet$extraOrderItems(RealmList<ru.ixmedor.data.repository.db.model.ExtraOrderItemDbModel> value);
    /**
     * cityPassCount is a boxed Integer, unlike the int isRound, so it can be null, and unboxing it
     * without a check throws NullPointerException.
     */
    public Integer realmGet$cityPassCount();
    public void realmSet$cityPassCount(Integer value);
}
