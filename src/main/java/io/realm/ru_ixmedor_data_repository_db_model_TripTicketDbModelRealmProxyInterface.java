/*
 * Pairs accessors for a trip ticket, tied to its trip and passenger by the long tripId and
 * passengerId and covering carriage, seat, tariff, discount, registration and return data. Its
 * insurance property holds bare Long values in a RealmList rather than links to InsuranceDbModel,
 * and InsuranceDbModel carries a long idTripTicket. Pairing the two therefore means comparing id
 * values, not following links.
 */
package io.realm;

public interface ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface {
    public long realmGet$tripId();
    public void realmSet$tripId(long value);
    public long realmGet$id();
    public void realmSet$id(long value);
    public long realmGet$passengerId();
    public void realmSet$passengerId(long value);
    public String realmGet$carriageType();
    public void realmSet$carriageType(String value);
    public String realmGet$carriageNum();
    public void realmSet$carriageNum(String value);
    public String realmGet$serviceClass();
    public void realmSet$serviceClass(String value);
    public String realmGet$cabinGenderKind();
    public void realmSet$cabinGenderKind(String value);
    /**
     * cost and commission are doubles, so totals over many tickets accumulate floating-point
     * rounding.
     */
    public double realmGet$cost();
    public void realmSet$cost(double value);
    public double realmGet$commission();
    public void realmSet$commission(double value);
    /**
     * This is a RealmList of Long values; on a managed object it can be changed only inside a
     * write transaction.
     */
    public RealmList<Long> realmGet$insurance();
    public void realmSet$insurance(RealmList<Long> value);
    public int realmGet$electronicRegistration();
    public void realmSet$electronicRegistration(int value);
    public String realmGet$carrier();
    public void realmSet$carrier(String value);
    public String realmGet$ett();
    public void realmSet$ett(String value);
    /**
     * ticketCode is a String here, whereas TripTicketAviaDbModel stores it as a long.
     */
    public String realmGet$ticketCode();
    public void realmSet$ticketCode(String value);
    public String realmGet$ticketTypeText();
    public void realmSet$ticketTypeText(String value);
    public String realmGet$placeNum();
    public void realmSet$placeNum(String value);
    public String realmGet$placeType();
    public void realmSet$placeType(String value);
    public String realmGet$discountType();
    public void realmSet$discountType(String value);
    public String realmGet$discountDesc();
    public void realmSet$discountDesc(String value);
    public int realmGet$rejectBedding();
    public void realmSet$rejectBedding(int value);
    public String realmGet$tariffName();
    public void realmSet$tariffName(String value);
    public int realmGet$transitDocument();
    public void realmSet$transitDocument(int value);
    public String realmGet$transitPermission();
    public void realmSet$transitPermission(String value);
    public int realmGet$hasElectronicRegistration();
    public void realmSet$hasElectronicRegistration(int value);
    public String realmGet$electronicRegistrationStatus();
    public void realmSet$electronicRegistrationStatus(String value);
    /**
     * canReturn and returnInProcess are nullable Integers, unlike returned and the other int
     * fields, so null must be handled before unboxing.
     */
    public Integer realmGet$canReturn();
    public void realmSet$canReturn(Integer value);
    public Integer realmGet$returnInProcess();
    public void realmSet$returnInProcess(Integer value);
    public int realmGet$returned();
    public void realmSet$returned(int value);
    public String realmGet$blankIds();
    public void realmSet$blankIds(String value);
    public String realmGet$returnedOrderItemId();
    public void realmSet$returnedOrderItemId(String value);
}
