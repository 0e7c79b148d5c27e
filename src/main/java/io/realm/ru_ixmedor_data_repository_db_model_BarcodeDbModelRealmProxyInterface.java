/*
 * Declares get and set accessors for a barcode record's long id, raw image bytes and int type.
 */
package io.realm;

public interface ru_ixmedor_data_repository_db_model_BarcodeDbModelRealmProxyInterface {
    public long realmGet$id();

    public byte[] realmGet$image();

    public int realmGet$type();

    public void realmSet$id(long id);

    public void realmSet$image(byte[] image);

    public void realmSet$type(int type);
}
