/*
 * Pairs accessors for a stored passenger profile that, unlike the per-order passenger model, has
 * no orderId and adds transliterated names, country, insurance and main.
 */
package io.realm;

public interface ru_ixmedor_data_repository_db_model_PassengerDbModelRealmProxyInterface {
    /**
     * id is a boxed Long here, while the other models use a primitive long, so it can be null and
     * must be checked before unboxing.
     */
    public Long realmGet$id();
    public void realmSet$id(Long value);
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$lastName();
    public void realmSet$lastName(String value);
    public String realmGet$middleName();
    public void realmSet$middleName(String value);
    /**
     * Each name has a Translit counterpart held as its own property, with separate accessors.
     */
    public String realmGet$firstNameTranslit();
    public void realmSet$firstNameTranslit(String value);
    public String realmGet$lastNameTranslit();
    public void realmSet$lastNameTranslit(String value);
    public String realmGet$middleNameTranslit();
    public void realmSet$middleNameTranslit(String value);
    public int realmGet$sex();
    public void realmSet$sex(int value);
    public int realmGet$insurance();
    public void realmSet$insurance(int value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$documentTypeText();
    public void realmSet$documentTypeText(String value);
    public String realmGet$country();
    public void realmSet$country(String value);
    public String realmGet$documentNum();
    public void realmSet$documentNum(String value);
    public String realmGet$documentValidTill();
    public void realmSet$documentValidTill(String value);
    /**
     * main is a nullable Integer, whereas sex and insurance are primitive ints that read as 0 when
     * unset.
     */
    public Integer realmGet$main();
    public void realmSet$main(Integer value);
    public String realmGet$birthday();
    public void realmSet$birthday(String value);
    public String realmGet$ett();
    public void realmSet$ett(String value);
}
