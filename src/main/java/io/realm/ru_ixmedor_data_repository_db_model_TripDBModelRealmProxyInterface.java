/*
 * Pairs accessors for one trip leg of an order, linked back through orderId, with its two ends
 * held as parallel st1 and st2 field groups.
 */
package io.realm;

public interface ru_ixmedor_data_repository_db_model_TripDBModelRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public long realmGet$orderId();
    public void realmSet$orderId(long value);
    public String realmGet$carrier();
    public void realmSet$carrier(String value);
    public int realmGet$num();
    public void realmSet$num(int value);
    /**
     * The st1 and st2 groups mirror each other, and each has a code, a city, a name and an int
     * type, so reading one end means taking all four of its fields together.
     */
    public String realmGet$st1();
    public void realmSet$st1(String value);
    public String realmGet$st1City();
    public void realmSet$st1City(String value);
    public String realmGet$st1Name();
    public void realmSet$st1Name(String value);
    public int realmGet$st1Type();
    public void realmSet$st1Type(int value);
    /**
     * timeFrom, timeTo, localDeparture and localArrival are Strings, so any time arithmetic needs
     * parsing in calling code.
     */
    public String realmGet$timeFrom();
    public void realmSet$timeFrom(String value);
    public String realmGet$st2();
    public void realmSet$st2(String value);
    public String realmGet$st2City();
    public void realmSet$st2City(String value);
    public String realmGet$st2Name();
    public void realmSet$st2Name(String value);
    public int realmGet$st2Type();
    public void realmSet$st2Type(int value);
    public String realmGet$timeTo();
    public void realmSet$timeTo(String value);
    /**
     * transportType is an int, while the other transport fields are Strings.
     */
    public int realmGet$transportType();
    public void realmSet$transportType(int value);
    public String realmGet$transportId();
    public void realmSet$transportId(String value);
    public String realmGet$transportNum();
    public void realmSet$transportNum(String value);
    public String realmGet$transportModel();
    public void realmSet$transportModel(String value);
    public String realmGet$transportName();
    public void realmSet$transportName(String value);
    /**
     * isBack, transit, cancelled and exchanged are ints rather than booleans, and an unset
     * primitive reads as 0.
     */
    public int realmGet$isBack();
    public void realmSet$isBack(int value);
    public String realmGet$updatedAt();
    public void realmSet$updatedAt(String value);
    public String realmGet$createdAt();
    public void realmSet$createdAt(String value);
    public String realmGet$localDeparture();
    public void realmSet$localDeparture(String value);
    public String realmGet$localArrival();
    public void realmSet$localArrival(String value);
    public int realmGet$transit();
    public void realmSet$transit(int value);
    public int realmGet$cancelled();
    public void realmSet$cancelled(int value);
    public int realmGet$exchanged();
    public void realmSet$exchanged(int value);
}
