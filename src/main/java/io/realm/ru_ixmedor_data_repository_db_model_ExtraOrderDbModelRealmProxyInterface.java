/*
 * Pairs a getter and setter for each stored property of an extra order record, in the
 * realmGet$/realmSet$ form Realm uses to read and write managed objects.
 */
package io.realm;

public interface ru_ixmedor_data_repository_db_model_ExtraOrderDbModelRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    /**
     * The parent order is referenced only by its numeric id, not by an object link, so finding it
     * means matching this value against an order's id.
     */
    public long realmGet$orderId();
    public void realmSet$orderId(long value);
    public String realmGet$status();
    public void realmSet$status(String value);
    public String realmGet$createdAt();
    public void realmSet$createdAt(String value);
    public String realmGet$updatedAt();
    public void realmSet$updatedAt(String value);
    public String realmGet$urlPay();
    public void realmSet$urlPay(String value);
    public String realmGet$minPayTimeLimit();
    public void realmSet$minPayTimeLimit(String value);
    public String realmGet$paymentStatus();
    public void realmSet$paymentStatus(String value);
}
