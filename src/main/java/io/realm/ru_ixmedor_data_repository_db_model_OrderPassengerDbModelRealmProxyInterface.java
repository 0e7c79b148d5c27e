/*
 * Pairs accessors for a passenger as recorded on an order, tied to that order by the long orderId
 * and holding personal, document and contact data as scalars.
 */
package io.realm;

public interface ru_ixmedor_data_repository_db_model_OrderPassengerDbModelRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public long realmGet$orderId();
    public void realmSet$orderId(long value);
    /**
     * sex is a primitive int, so an unset value reads as 0 rather than null.
     */
    public int realmGet$sex();
    public void realmSet$sex(int value);
    public String realmGet$firstname();
    public void realmSet$firstname(String value);
    public String realmGet$lastname();
    public void realmSet$lastname(String value);
    public String realmGet$middlename();
    public void realmSet$middlename(String value);
    /**
     * birthday and documentValidTill are Strings, so any date parsing happens in calling code.
     */
    public String realmGet$birthday();
    public void realmSet$birthday(String value);
    public String realmGet$documentNum();
    public void realmSet$documentNum(String value);
    public String realmGet$documentValidTill();
    public void realmSet$documentValidTill(String value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$documentTypeText();
    public void realmSet$documentTypeText(String value);
}
