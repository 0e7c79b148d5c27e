/*
 * Pairs accessors for an avia ticket, attached by the long orderCustomerId and holding cost,
 * status, return and exchange data as scalars.
 */
package io.realm;

public interface ru_ixmedor_data_repository_db_model_TripTicketAviaDbModelRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public long realmGet$orderCustomerId();
    public void realmSet$orderCustomerId(long value);
    public String realmGet$ticketTypeText();
    public void realmSet$ticketTypeText(String value);
    public double realmGet$commission();
    public void realmSet$commission(double value);
    public double realmGet$cost();
    public void realmSet$cost(double value);
    public String realmGet$category();
    public void realmSet$category(String value);
    /**
     * ticketCode is a long here but a String in TripTicketDbModel, so code handling both ticket
     * models cannot treat the field alike.
     */
    public long realmGet$ticketCode();
    public void realmSet$ticketCode(long value);
    public String realmGet$reservationNumber();
    public void realmSet$reservationNumber(String value);
    public String realmGet$status();
    public void realmSet$status(String value);
    /**
     * returned, exchanged, canReturn and canExchange are primitive ints, whereas autoExchange and
     * autoRefund are Strings.
     */
    public int realmGet$returned();
    public void realmSet$returned(int value);
    public int realmGet$exchanged();
    public void realmSet$exchanged(int value);
    /**
     * blankIds is a single String rather than a list.
     */
    public String realmGet$blankIds();
    public void realmSet$blankIds(String value);
    public String realmGet$routePartId();
    public void realmSet$routePartId(String value);
    public String realmGet$autoExchange();
    public void realmSet$autoExchange(String value);
    public String realmGet$autoRefund();
    public void realmSet$autoRefund(String value);
    public int realmGet$canReturn();
    public void realmSet$canReturn(int value);
    public int realmGet$canExchange();
    public void realmSet$canExchange(int value);
}
