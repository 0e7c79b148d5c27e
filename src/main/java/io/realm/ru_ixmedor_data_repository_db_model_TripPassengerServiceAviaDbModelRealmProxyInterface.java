/*
 * Pairs accessors for a row that joins a trip, a passenger and an avia additional service through
 * three long ids, with the same layout as TripAviaDbModel and no object links.
 */
package io.realm;

public interface ru_ixmedor_data_repository_db_model_TripPassengerServiceAviaDbModelRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public long realmGet$idTrip();
    public void realmSet$idTrip(long value);
    public long realmGet$idPassenger();
    public void realmSet$idPassenger(long value);
    public long realmGet$idAdditionalServiceAvia();
    public void realmSet$idAdditionalServiceAvia(long value);
}
