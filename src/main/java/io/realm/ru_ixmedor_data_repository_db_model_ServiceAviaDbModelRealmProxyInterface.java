/*
 * Pairs accessors for an avia service that holds scalar fields only; its references to other
 * records are plain values such as idRelationService and the String orderItemId and
 * returnOrderItemId.
 */
package io.realm;

public interface ru_ixmedor_data_repository_db_model_ServiceAviaDbModelRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public long realmGet$idRelationService();
    public void realmSet$idRelationService(long value);
    public String realmGet$code();
    public void realmSet$code(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$status();
    public void realmSet$status(String value);
    public double realmGet$cost();
    public void realmSet$cost(double value);
    public String realmGet$serviceType();
    public void realmSet$serviceType(String value);
    /**
     * returned and exchanged are ints rather than booleans.
     */
    public int realmGet$returned();
    public void realmSet$returned(int value);
    public int realmGet$exchanged();
    public void realmSet$exchanged(int value);
    /**
     * These item ids are Strings while the model's own id is a long, so comparing them needs a
     * conversion.
     */
    public String realmGet$orderItemId();
    public void realmSet$orderItemId(String value);
    public String realmGet$returnOrderItemId();
    public void realmSet$returnOrderItemId(String value);
    public double realmGet$commission();
    public void realmSet$commission(double value);
}
