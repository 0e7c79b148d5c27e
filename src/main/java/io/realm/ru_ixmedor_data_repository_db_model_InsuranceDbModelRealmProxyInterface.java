/*
 * Pairs accessors for an insurance record, mixing scalar fields, a long idTripTicket reference and
 * one nested object, productDescription.
 */
package io.realm;

public interface ru_ixmedor_data_repository_db_model_InsuranceDbModelRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public long realmGet$idTripTicket();
    public void realmSet$idTripTicket(long value);
    /**
     * amount and compensation are doubles, so sums of them carry binary floating-point rounding.
     */
    public double realmGet$amount();
    public void realmSet$amount(double value);
    public double realmGet$compensation();
    public void realmSet$compensation(double value);
    public String realmGet$company();
    public void realmSet$company(String value);
    public String realmGet$status();
    public void realmSet$status(String value);
    /**
     * This is the only object-typed property here; a Realm object link can be null, so the getter
     * may return null when no description is attached.
     */
    public ru.ixmedor.data.repository.db.model.ProductDescriptionDbModel realmGet$productDescription();
    public void realmSet$productDescription(ru.ixmedor.data.repository.db.model.ProductDescriptionDbModel value);
    public String realmGet$insurancePackageName();
    public void realmSet$insurancePackageName(String value);
    public String realmGet$insurancePackage();
    public void realmSet$insurancePackage(String value);
}
