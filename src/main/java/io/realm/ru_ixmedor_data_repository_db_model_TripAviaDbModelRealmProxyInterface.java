/*
 * Pairs accessors for a row that ties an avia trip, a passenger and an avia ticket together using
 * only long ids, with no object links.
 */
package io.realm;

public interface ru_ixmedor_data_repository_db_model_TripAviaDbModelRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public long realmGet$idTrip();
    public void realmSet$idTrip(long value);
    public long realmGet$idPassenger();
    public void realmSet$idPassenger(long value);
    public long realmGet$idTripTicketAvia();
    public void realmSet$idTripTicketAvia(long value);
}
