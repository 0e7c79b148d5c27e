/*
 * Pairs accessors for an insurance product description keyed by insuranceId, holding a RealmList
 * of DescriptionUrlDbModel entries; InsuranceDbModel embeds one of these as productDescription.
 */
package io.realm;

public interface ru_ixmedor_data_repository_db_model_ProductDescriptionDbModelRealmProxyInterface {
    public long realmGet$insuranceId();
    public void realmSet$insuranceId(long value);
    public String realmGet$insuranceSupplier();
    public void realmSet$insuranceSupplier(String value);
    public RealmList<ru.ixmedor.data.repository.db.model.DescriptionUrlDbModel> realmGet$descriptionUrls();
    public void realmSet$descriptionUrls(RealmList<ru.ixmedor.data.repository.db.model.DescriptionUrlDbModel> value);
}
