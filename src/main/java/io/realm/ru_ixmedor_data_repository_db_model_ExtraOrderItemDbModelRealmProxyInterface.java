/*
 * Pairs accessors for an extra order item, which points at its extra order and at some entity only
 * through long ids plus an entityType string.
 */
package io.realm;

public interface ru_ixmedor_data_repository_db_model_ExtraOrderItemDbModelRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public long realmGet$extraOrderId();
    public void realmSet$extraOrderId(long value);
    public long realmGet$entityId();
    public void realmSet$entityId(long value);
    public String realmGet$entityType();
    public void realmSet$entityType(String value);
    public double realmGet$amount();
    public void realmSet$amount(double value);
}
