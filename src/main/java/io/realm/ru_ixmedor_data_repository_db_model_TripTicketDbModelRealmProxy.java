/*
 * Binds the TripTicketDbModel entity to a Realm table. It is a proxy subclass whose
 * realmGet$/realmSet$ accessors read and write the current row's 30 columns through a ProxyState
 * that holds the Realm and the Row. A nested ColumnInfo resolves each property name to a column
 * index, and every accessor, builder and native write addresses columns through it. Static helpers
 * move data into the table from JSON and from unmanaged objects (copy, update, insert and
 * insert-or-update, all keyed on the long id), and from managed rows back out to detached objects.
 * Each proxy is built while a thread-local object context holds its Realm and Row, and that
 * context is cleared right afterwards.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Property;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ixmedor.data.repository.db.model.TripTicketDbModel;

/**
 * The proxy extends the model, so it can stand wherever a TripTicketDbModel is expected. Its
 * overridden accessors skip the Java fields and go to the database row instead. Every construction
 * site in this class first fills the thread-local object context, builds the proxy, and then
 * clears the context.
 */
@SuppressWarnings("all")
public class ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxy extends TripTicketDbModel
        implements RealmObjectProxy,
        ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface {

    /**
     * Holds one column index per persisted property plus the highest column index, all resolved by
     * property name from the schema. Proxies and static helpers read indexes from an instance of
     * this class instead of looking up names on each access.
     */
    static final class TripTicketDbModelColumnInfo extends ColumnInfo {
        /**
         * Each ...Index field holds the value that addColumnDetails returned for the property of
         * the same name. Lookups depend on those name strings, not on the order in which the
         * fields are declared.
         */
        long idIndex;
        long tripIdIndex;
        long passengerIdIndex;
        long carriageNumIndex;
        long carriageTypeIndex;
        long placeNumIndex;
        long placeTypeIndex;
        long serviceClassIndex;
        long carrierIndex;
        long cabinGenderKindIndex;
        long ettIndex;
        long ticketCodeIndex;
        long ticketTypeTextIndex;
        long tariffNameIndex;
        long costIndex;
        long commissionIndex;
        long rejectBeddingIndex;
        long insuranceIndex;
        long discountTypeIndex;
        long discountDescIndex;
        long transitDocumentIndex;
        long transitPermissionIndex;
        long hasElectronicRegistrationIndex;
        long electronicRegistrationIndex;
        long electronicRegistrationStatusIndex;
        long returnedIndex;
        long returnedOrderItemIdIndex;
        long canReturnIndex;
        long returnInProcessIndex;
        long blankIdsIndex;
        /**
         * Taken from the schema rather than counted here. copy and update size their
         * OsObjectBuilder with it, so every column index has a slot.
         */
        long maxColumnIndexValue;

        TripTicketDbModelColumnInfo(OsSchemaInfo schemaInfo) {
            // The argument 30 matches the 30 addColumnDetails calls below and the 30 persisted
            // properties declared in createExpectedObjectSchemaInfo. A property added to one place
            // has to be added to the others and this count raised to match.
            super(30);
            // This lookup string must equal the name used by createExpectedObjectSchemaInfo,
            // getSimpleClassName and ClassNameHelper, or no schema info is found for this table.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("TripTicketDbModel");
            // id is registered first. Every later primary-key lookup, from the JSON update path to
            // insertOrUpdate, finds the key column through idIndex.
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.tripIdIndex = addColumnDetails("tripId", "tripId", objectSchemaInfo);
            this.passengerIdIndex = addColumnDetails("passengerId", "passengerId", objectSchemaInfo);
            this.carriageNumIndex = addColumnDetails("carriageNum", "carriageNum", objectSchemaInfo);
            this.carriageTypeIndex = addColumnDetails("carriageType", "carriageType", objectSchemaInfo);
            this.placeNumIndex = addColumnDetails("placeNum", "placeNum", objectSchemaInfo);
            this.placeTypeIndex = addColumnDetails("placeType", "placeType", objectSchemaInfo);
            this.serviceClassIndex = addColumnDetails("serviceClass", "serviceClass", objectSchemaInfo);
            this.carrierIndex = addColumnDetails("carrier", "carrier", objectSchemaInfo);
            this.cabinGenderKindIndex = addColumnDetails("cabinGenderKind", "cabinGenderKind", objectSchemaInfo);
            this.ettIndex = addColumnDetails("ett", "ett", objectSchemaInfo);
            this.ticketCodeIndex = addColumnDetails("ticketCode", "ticketCode", objectSchemaInfo);
            this.ticketTypeTextIndex = addColumnDetails("ticketTypeText", "ticketTypeText", objectSchemaInfo);
            this.tariffNameIndex = addColumnDetails("tariffName", "tariffName", objectSchemaInfo);
            this.costIndex = addColumnDetails("cost", "cost", objectSchemaInfo);
            this.commissionIndex = addColumnDetails("commission", "commission", objectSchemaInfo);
            // insurance is a list column. Its index is used with getValueList and OsList, never
            // with the scalar getLong or getString calls that the other indexes feed.
            this.rejectBeddingIndex = addColumnDetails("rejectBedding", "rejectBedding", objectSchemaInfo);
            this.insuranceIndex = addColumnDetails("insurance", "insurance", objectSchemaInfo);
            this.discountTypeIndex = addColumnDetails("discountType", "discountType", objectSchemaInfo);
            this.discountDescIndex = addColumnDetails("discountDesc", "discountDesc", objectSchemaInfo);
            this.transitDocumentIndex = addColumnDetails("transitDocument", "transitDocument", objectSchemaInfo);
            this.transitPermissionIndex = addColumnDetails("transitPermission", "transitPermission", objectSchemaInfo);
            this.hasElectronicRegistrationIndex = addColumnDetails("hasElectronicRegistration", "hasElectronicRegistration", objectSchemaInfo);
            this.electronicRegistrationIndex = addColumnDetails("electronicRegistration", "electronicRegistration", objectSchemaInfo);
            this.electronicRegistrationStatusIndex = addColumnDetails("electronicRegistrationStatus", "electronicRegistrationStatus", objectSchemaInfo);
            this.returnedIndex = addColumnDetails("returned", "returned", objectSchemaInfo);
            this.returnedOrderItemIdIndex = addColumnDetails("returnedOrderItemId", "returnedOrderItemId", objectSchemaInfo);
            this.canReturnIndex = addColumnDetails("canReturn", "canReturn", objectSchemaInfo);
            this.returnInProcessIndex = addColumnDetails("returnInProcess", "returnInProcess", objectSchemaInfo);
            this.blankIdsIndex = addColumnDetails("blankIds", "blankIds", objectSchemaInfo);
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Used by copy(boolean). The base class receives the mutate flag, and copy(src, this) then
         * transfers every index, so the new instance answers the same lookups as src.
         */
        TripTicketDbModelColumnInfo(ColumnInfo src, boolean mutate) {
            super(src, mutate);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutate) {
            // Always returns a new object built through the copy constructor and never this. The
            // flag is only passed through to the base class.
            return new TripTicketDbModelColumnInfo(this, mutate);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both arguments are cast without a check, so they must be instances of this class or
            // a ClassCastException follows. Every index, maxColumnIndexValue included, is copied,
            // so no field in dst keeps an older value.
            final TripTicketDbModelColumnInfo src = (TripTicketDbModelColumnInfo) rawSrc;
            final TripTicketDbModelColumnInfo dst = (TripTicketDbModelColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.tripIdIndex = src.tripIdIndex;
            dst.passengerIdIndex = src.passengerIdIndex;
            dst.carriageNumIndex = src.carriageNumIndex;
            dst.carriageTypeIndex = src.carriageTypeIndex;
            dst.placeNumIndex = src.placeNumIndex;
            dst.placeTypeIndex = src.placeTypeIndex;
            dst.serviceClassIndex = src.serviceClassIndex;
            dst.carrierIndex = src.carrierIndex;
            dst.cabinGenderKindIndex = src.cabinGenderKindIndex;
            dst.ettIndex = src.ettIndex;
            dst.ticketCodeIndex = src.ticketCodeIndex;
            dst.ticketTypeTextIndex = src.ticketTypeTextIndex;
            dst.tariffNameIndex = src.tariffNameIndex;
            dst.costIndex = src.costIndex;
            dst.commissionIndex = src.commissionIndex;
            dst.rejectBeddingIndex = src.rejectBeddingIndex;
            dst.insuranceIndex = src.insuranceIndex;
            dst.discountTypeIndex = src.discountTypeIndex;
            dst.discountDescIndex = src.discountDescIndex;
            dst.transitDocumentIndex = src.transitDocumentIndex;
            dst.transitPermissionIndex = src.transitPermissionIndex;
            dst.hasElectronicRegistrationIndex = src.hasElectronicRegistrationIndex;
            dst.electronicRegistrationIndex = src.electronicRegistrationIndex;
            dst.electronicRegistrationStatusIndex = src.electronicRegistrationStatusIndex;
            dst.returnedIndex = src.returnedIndex;
            dst.returnedOrderItemIdIndex = src.returnedOrderItemIdIndex;
            dst.canReturnIndex = src.canReturnIndex;
            dst.returnInProcessIndex = src.returnInProcessIndex;
            dst.blankIdsIndex = src.blankIdsIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Built once when the class is initialised and handed out unchanged by
     * getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Assigned only in realm$injectObjectContext. Every getter and setter reads its column index
     * through it.
     */
    private TripTicketDbModelColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext runs. Once set, it holds the Realm, the Row, the
     * default-value flag and the excluded field names that the setters consult while construction
     * is in progress.
     */
    private ProxyState<TripTicketDbModel> proxyState;
    /**
     * Created on the first realmGet$insurance call and reused afterwards, so repeated calls on one
     * proxy return the same list object bound to this row.
     */
    private RealmList<Long> insuranceRealmList;

    ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxy() {
        // proxyState is assigned only in realm$injectObjectContext, so that method must already
        // have run, with the thread-local context filled, by the time this line executes.
        // Otherwise proxyState is still null here and the call throws NullPointerException.
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // This guard makes the method idempotent. A second call keeps the Realm and Row from the
        // first call instead of re-reading the thread-local context, which by then may have been
        // cleared.
        if (this.proxyState != null) {
            return;
        }

        // The context is a per-thread holder that callers such as newProxyInstance fill just
        // before constructing a proxy. Reading it here ties this proxy to that Realm, Row and
        // column info.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (TripTicketDbModelColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<TripTicketDbModel>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // This flag decides what setters do while construction is in progress. When true, as for
        // rows created through createObjectInternal, they write to the row. When false, as for
        // proxies wrapping existing rows, they are ignored.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        // The excluded field names are consulted only by realmSet$insurance, which skips the
        // listed field during construction.
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public long realmGet$id() {
        // Each getter first calls checkIfValid, which throws if the Realm is closed or is used
        // from the wrong thread. This happens before the row is read.
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getLong(columnInfo.idIndex);
    }

    @Override
    public void realmSet$id(long value) {
        // During construction the model's own initializer may assign an id. Ignoring that
        // assignment keeps the primary key that was given when the row was created.
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key field must not be used for setting.
            return;
        }

        // This is a primary key field and cannot be changed after created in the first time.
        proxyState.getRealm$realm().checkIfValid();
        // Outside construction every call fails, even one that passes the current id. The validity
        // check runs first, so a closed Realm is reported instead of this exception.
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @Override
    public long realmGet$tripId() {
        proxyState.getRealm$realm().checkIfValid();
        // The column stores 64-bit integers and the field is a long, so the value is returned
        // unchanged.
        return (long) proxyState.getRow$realm().getLong(columnInfo.tripIdIndex);
    }

    @Override
    public void realmSet$tripId(long value) {
        if (proxyState.isUnderConstruction()) {
            // Setters called during construction come from the model's constructor or field
            // initializers. They are dropped unless the default-value flag is set, so wrapping an
            // existing row never overwrites the values stored in it.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            // While under construction the write goes through the Table with the row index, not
            // through Row. The trailing true marks it as a default-value write.
            row$realm.getTable().setLong(columnInfo.tripIdIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // This is the normal path after construction: a validity check followed by a direct write
        // to the row.
        proxyState.getRow$realm().setLong(columnInfo.tripIdIndex, value);
    }

    @Override
    public long realmGet$passengerId() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.passengerIdIndex);
    }

    @Override
    public void realmSet$passengerId(long value) {
        // passengerId is a required integer, so like tripId it has no null branch. A primitive
        // long parameter cannot carry null anyway.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setLong(columnInfo.passengerIdIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.passengerIdIndex, value);
    }

    @Override
    public String realmGet$carriageNum() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.carriageNumIndex);
    }

    @Override
    public void realmSet$carriageNum(String value) {
        // carriageNum is a nullable string column. A null is stored as a database null, both
        // during construction and afterwards, rather than being rejected.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            // During construction a null goes to Table.setNull and any other value to setString,
            // both flagged as default writes.
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.carriageNumIndex, row$realm.getIndex(), true);
                return;
            }
            row$realm.getTable().setString(columnInfo.carriageNumIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // null is tested first so that the column receives an explicit null instead of a string
        // value.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.carriageNumIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.carriageNumIndex, value);
    }

    @Override
    public String realmGet$carriageType() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.carriageTypeIndex);
    }

    @Override
    public void realmSet$carriageType(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.carriageTypeIndex, row$realm.getIndex(), true);
                return;
            }
            row$realm.getTable().setString(columnInfo.carriageTypeIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.carriageTypeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.carriageTypeIndex, value);
    }

    @Override
    public String realmGet$placeNum() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.placeNumIndex);
    }

    @Override
    public void realmSet$placeNum(String value) {
        // placeNum is a text column, so a value such as "007" keeps its leading zeros exactly as
        // written.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.placeNumIndex, row$realm.getIndex(), true);
                return;
            }
            row$realm.getTable().setString(columnInfo.placeNumIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.placeNumIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.placeNumIndex, value);
    }

    @Override
    public String realmGet$placeType() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.placeTypeIndex);
    }

    @Override
    public void realmSet$placeType(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.placeTypeIndex, row$realm.getIndex(), true);
                return;
            }
            row$realm.getTable().setString(columnInfo.placeTypeIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.placeTypeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.placeTypeIndex, value);
    }

    @Override
    public String realmGet$serviceClass() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.serviceClassIndex);
    }

    @Override
    public void realmSet$serviceClass(String value) {
        // serviceClass follows the same nullable-string rules as carriageNum: null clears the
        // column and any other value replaces it.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.serviceClassIndex, row$realm.getIndex(), true);
                return;
            }
            row$realm.getTable().setString(columnInfo.serviceClassIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.serviceClassIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.serviceClassIndex, value);
    }

    @Override
    public String realmGet$carrier() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.carrierIndex);
    }

    @Override
    public void realmSet$carrier(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.carrierIndex, row$realm.getIndex(), true);
                return;
            }
            row$realm.getTable().setString(columnInfo.carrierIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.carrierIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.carrierIndex, value);
    }

    @Override
    public String realmGet$cabinGenderKind() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.cabinGenderKindIndex);
    }

    @Override
    public void realmSet$cabinGenderKind(String value) {
        // cabinGenderKind is nullable as well. Passing null clears any earlier value on an
        // existing row.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.cabinGenderKindIndex, row$realm.getIndex(), true);
                return;
            }
            row$realm.getTable().setString(columnInfo.cabinGenderKindIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.cabinGenderKindIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.cabinGenderKindIndex, value);
    }

    @Override
    public String realmGet$ett() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.ettIndex);
    }

    @Override
    public void realmSet$ett(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // ett is a required string. Unlike the nullable strings it rejects null with
            // IllegalArgumentException in both paths, even during construction when defaults are
            // accepted.
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'ett' to null.");
            }
            row$realm.getTable().setString(columnInfo.ettIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // The null check comes after checkIfValid, so a closed Realm is reported before a null
        // argument. createOrUpdateUsingJsonObject relies on this throw to report a JSON null for
        // ett.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'ett' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.ettIndex, value);
    }

    @Override
    public String realmGet$ticketCode() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.ticketCodeIndex);
    }

    @Override
    public void realmSet$ticketCode(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // ticketCode follows the same required-string rule as ett: null throws
            // IllegalArgumentException in both paths.
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'ticketCode' to null.");
            }
            row$realm.getTable().setString(columnInfo.ticketCodeIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'ticketCode' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.ticketCodeIndex, value);
    }

    @Override
    public String realmGet$ticketTypeText() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.ticketTypeTextIndex);
    }

    @Override
    public void realmSet$ticketTypeText(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // ticketTypeText is required too. A null argument throws, and nothing is written to
            // the column.
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'ticketTypeText' to null.");
            }
            row$realm.getTable().setString(columnInfo.ticketTypeTextIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'ticketTypeText' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.ticketTypeTextIndex, value);
    }

    @Override
    public String realmGet$tariffName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.tariffNameIndex);
    }

    @Override
    public void realmSet$tariffName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // tariffName is nullable, like carriageNum, so null is accepted and stored as a
            // database null.
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.tariffNameIndex, row$realm.getIndex(), true);
                return;
            }
            row$realm.getTable().setString(columnInfo.tariffNameIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.tariffNameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.tariffNameIndex, value);
    }

    @Override
    public double realmGet$cost() {
        proxyState.getRealm$realm().checkIfValid();
        // A double column read with getDouble. The value comes back with the same precision it was
        // written with.
        return (double) proxyState.getRow$realm().getDouble(columnInfo.costIndex);
    }

    @Override
    public void realmSet$cost(double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            // The value is written without any range check, so negative values and 0.0 are stored
            // as given.
            row$realm.getTable().setDouble(columnInfo.costIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setDouble(columnInfo.costIndex, value);
    }

    @Override
    public double realmGet$commission() {
        proxyState.getRealm$realm().checkIfValid();
        return (double) proxyState.getRow$realm().getDouble(columnInfo.commissionIndex);
    }

    @Override
    public void realmSet$commission(double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            // commission is a required double, like cost. There is no null path, and JSON null is
            // rejected earlier, in the import helpers.
            row$realm.getTable().setDouble(columnInfo.commissionIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setDouble(columnInfo.commissionIndex, value);
    }

    @Override
    public int realmGet$rejectBedding() {
        proxyState.getRealm$realm().checkIfValid();
        // The value is stored in a 64-bit integer column and narrowed by the (int) cast, which
        // keeps the low 32 bits. A stored 4294967297 (2^32 + 1) reads back as 1, while values
        // written through the int setter always round-trip.
        return (int) proxyState.getRow$realm().getLong(columnInfo.rejectBeddingIndex);
    }

    @Override
    public void realmSet$rejectBedding(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            // The int is widened to long for the column, so every int value fits.
            row$realm.getTable().setLong(columnInfo.rejectBeddingIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.rejectBeddingIndex, value);
    }

    @Override
    public RealmList<Long> realmGet$insurance() {
        // The validity check runs on every call, even when the cached list is returned.
        proxyState.getRealm$realm().checkIfValid();
        if (insuranceRealmList != null) {
            return insuranceRealmList;
        } else {
            // getValueList with INTEGER_LIST binds an OsList to this row's list column. Wrapping
            // it in a RealmList of Long gives a managed list whose changes reach the database
            // directly.
            OsList osList = proxyState.getRow$realm().getValueList(columnInfo.insuranceIndex, RealmFieldType.INTEGER_LIST);
            insuranceRealmList = new RealmList<Long>(Long.class, osList, proxyState.getRealm$realm());
            return insuranceRealmList;
        }
    }

    @Override
    public void realmSet$insurance(RealmList<Long> value) {
        // During construction the list is skipped when defaults are off, or when insurance is
        // among the excluded fields. createOrUpdateUsingJsonObject excludes it when the JSON
        // carries insurance, so the JSON list is the only one written.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("insurance")) {
                return;
            }
        }
        // Otherwise the stored list is replaced wholesale: it is emptied first and then refilled
        // in the order of value.
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getValueList(columnInfo.insuranceIndex, RealmFieldType.INTEGER_LIST);
        osList.removeAll();
        // A null value leaves the list empty rather than absent, because the list column itself
        // always exists on the row.
        if (value == null) {
            return;
        }
        for (Object linkedObject : value) {
            // List elements are nullable, so null entries are stored as nulls and not dropped. For
            // example, [4, null, 9] is stored as three entries.
            if (linkedObject == null) {
                osList.addNull();
            } else {
                // Each element is cast to Long, so value must contain only Long objects or null.
                osList.addLong(((Long) linkedObject).longValue());
            }
        }
    }

    @Override
    public String realmGet$discountType() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.discountTypeIndex);
    }

    @Override
    public void realmSet$discountType(String value) {
        // discountType is nullable. The same construction rules as for the other optional strings
        // decide whether a default-time write happens at all.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.discountTypeIndex, row$realm.getIndex(), true);
                return;
            }
            row$realm.getTable().setString(columnInfo.discountTypeIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.discountTypeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.discountTypeIndex, value);
    }

    @Override
    public String realmGet$discountDesc() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.discountDescIndex);
    }

    @Override
    public void realmSet$discountDesc(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.discountDescIndex, row$realm.getIndex(), true);
                return;
            }
            row$realm.getTable().setString(columnInfo.discountDescIndex, row$realm.getIndex(), value, true);
            return;
        }

        // discountDesc is written only after the validity check, and a null clears it.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.discountDescIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.discountDescIndex, value);
    }

    @Override
    public int realmGet$transitDocument() {
        proxyState.getRealm$realm().checkIfValid();
        // The same 32-bit narrowing as rejectBedding applies here. For example, a stored 5 reads
        // back as 5.
        return (int) proxyState.getRow$realm().getLong(columnInfo.transitDocumentIndex);
    }

    @Override
    public void realmSet$transitDocument(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setLong(columnInfo.transitDocumentIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.transitDocumentIndex, value);
    }

    @Override
    public String realmGet$transitPermission() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.transitPermissionIndex);
    }

    @Override
    public void realmSet$transitPermission(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // transitPermission is a required string, so null throws instead of being stored, even
            // during construction.
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'transitPermission' to null.");
            }
            row$realm.getTable().setString(columnInfo.transitPermissionIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'transitPermission' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.transitPermissionIndex, value);
    }

    @Override
    public int realmGet$hasElectronicRegistration() {
        proxyState.getRealm$realm().checkIfValid();
        // This is an int column, not a boolean. Any int written reads back unchanged; for example,
        // 2 stays 2.
        return (int) proxyState.getRow$realm().getLong(columnInfo.hasElectronicRegistrationIndex);
    }

    @Override
    public void realmSet$hasElectronicRegistration(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setLong(columnInfo.hasElectronicRegistrationIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.hasElectronicRegistrationIndex, value);
    }

    @Override
    public int realmGet$electronicRegistration() {
        proxyState.getRealm$realm().checkIfValid();
        // electronicRegistration is a plain required integer, narrowed to int on read like the
        // other int columns.
        return (int) proxyState.getRow$realm().getLong(columnInfo.electronicRegistrationIndex);
    }

    @Override
    public void realmSet$electronicRegistration(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setLong(columnInfo.electronicRegistrationIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.electronicRegistrationIndex, value);
    }

    @Override
    public String realmGet$electronicRegistrationStatus() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.electronicRegistrationStatusIndex);
    }

    @Override
    public void realmSet$electronicRegistrationStatus(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // electronicRegistrationStatus is required like ett, so null throws in both paths.
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'electronicRegistrationStatus' to null.");
            }
            row$realm.getTable().setString(columnInfo.electronicRegistrationStatusIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'electronicRegistrationStatus' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.electronicRegistrationStatusIndex, value);
    }

    @Override
    public int realmGet$returned() {
        proxyState.getRealm$realm().checkIfValid();
        // returned is stored as an integer. No range is enforced here, and any int value
        // round-trips.
        return (int) proxyState.getRow$realm().getLong(columnInfo.returnedIndex);
    }

    @Override
    public void realmSet$returned(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setLong(columnInfo.returnedIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.returnedIndex, value);
    }

    @Override
    public String realmGet$returnedOrderItemId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.returnedOrderItemIdIndex);
    }

    @Override
    public void realmSet$returnedOrderItemId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // returnedOrderItemId is a nullable string, so null is accepted and stored as a
            // database null.
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.returnedOrderItemIdIndex, row$realm.getIndex(), true);
                return;
            }
            row$realm.getTable().setString(columnInfo.returnedOrderItemIdIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.returnedOrderItemIdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.returnedOrderItemIdIndex, value);
    }

    @Override
    public Integer realmGet$canReturn() {
        proxyState.getRealm$realm().checkIfValid();
        // canReturn is a nullable Integer. The null test runs first, so a stored null comes back
        // as null rather than 0. Only non-null cells are read with getLong and narrowed to int.
        if (proxyState.getRow$realm().isNull(columnInfo.canReturnIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.canReturnIndex);
    }

    @Override
    public void realmSet$canReturn(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            // During construction a null Integer becomes a database null. Any other value is
            // unboxed and widened to long.
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.canReturnIndex, row$realm.getIndex(), true);
                return;
            }
            row$realm.getTable().setLong(columnInfo.canReturnIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.canReturnIndex);
            return;
        }
        // The Integer is unboxed and widened to long for the integer column.
        proxyState.getRow$realm().setLong(columnInfo.canReturnIndex, value);
    }

    @Override
    public Integer realmGet$returnInProcess() {
        proxyState.getRealm$realm().checkIfValid();
        // returnInProcess follows the same nullable-integer pattern as canReturn, keeping null
        // distinct from 0.
        if (proxyState.getRow$realm().isNull(columnInfo.returnInProcessIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.returnInProcessIndex);
    }

    @Override
    public void realmSet$returnInProcess(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.returnInProcessIndex, row$realm.getIndex(), true);
                return;
            }
            row$realm.getTable().setLong(columnInfo.returnInProcessIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.returnInProcessIndex);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.returnInProcessIndex, value);
    }

    @Override
    public String realmGet$blankIds() {
        proxyState.getRealm$realm().checkIfValid();
        // blankIds is a single nullable string column, not a list.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.blankIdsIndex);
    }

    @Override
    public void realmSet$blankIds(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.blankIdsIndex, row$realm.getIndex(), true);
                return;
            }
            row$realm.getTable().setString(columnInfo.blankIdsIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.blankIdsIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.blankIdsIndex, value);
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Declares the table shape for the schema to be checked against: 30 persisted properties.
        // REQUIRED marks a non-null column; !Property.REQUIRED makes the column nullable.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("TripTicketDbModel", 30, 0);
        // Only id is declared as PRIMARY_KEY and INDEXED. The update and insert paths locate rows
        // by searching this column.
        builder.addPersistedProperty("id", RealmFieldType.INTEGER, Property.PRIMARY_KEY, Property.INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("tripId", RealmFieldType.INTEGER, !Property.PRIMARY_KEY, !Property.INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("passengerId", RealmFieldType.INTEGER, !Property.PRIMARY_KEY, !Property.INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("carriageNum", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("carriageType", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("placeNum", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("placeType", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("serviceClass", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("carrier", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("cabinGenderKind", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        // Five string columns are REQUIRED: ett, ticketCode, ticketTypeText, transitPermission and
        // electronicRegistrationStatus. Their setters throw on null, matching this flag.
        builder.addPersistedProperty("ett", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("ticketCode", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("ticketTypeText", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("tariffName", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("cost", RealmFieldType.DOUBLE, !Property.PRIMARY_KEY, !Property.INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("commission", RealmFieldType.DOUBLE, !Property.PRIMARY_KEY, !Property.INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("rejectBedding", RealmFieldType.INTEGER, !Property.PRIMARY_KEY, !Property.INDEXED, Property.REQUIRED);
        // insurance uses the value-list form. Here !Property.REQUIRED applies to the list
        // elements, which is why realmSet$insurance can store null entries.
        builder.addPersistedValueListProperty("insurance", RealmFieldType.INTEGER_LIST, !Property.REQUIRED);
        builder.addPersistedProperty("discountType", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("discountDesc", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("transitDocument", RealmFieldType.INTEGER, !Property.PRIMARY_KEY, !Property.INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("transitPermission", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("hasElectronicRegistration", RealmFieldType.INTEGER, !Property.PRIMARY_KEY, !Property.INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("electronicRegistration", RealmFieldType.INTEGER, !Property.PRIMARY_KEY, !Property.INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("electronicRegistrationStatus", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("returned", RealmFieldType.INTEGER, !Property.PRIMARY_KEY, !Property.INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("returnedOrderItemId", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        // canReturn and returnInProcess are the only nullable integer columns, matching their
        // Integer accessors.
        builder.addPersistedProperty("canReturn", RealmFieldType.INTEGER, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("returnInProcess", RealmFieldType.INTEGER, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("blankIds", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Each call resolves every column index afresh from the given schema through the ColumnInfo
     * constructor.
     */
    public static TripTicketDbModelColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new TripTicketDbModelColumnInfo(schemaInfo);
    }

    /**
     * Must match the name passed to the schema builder and to the ColumnInfo lookup, because
     * tables and schema entries are found by this string.
     */
    public static String getSimpleClassName() {
        return "TripTicketDbModel";
    }

    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "TripTicketDbModel";
    }

    /**
     * Applies a JSONObject to a managed row. With update true an existing row with the same id is
     * reused; otherwise a new row is created with that id. Each JSON key that is present is then
     * written through the proxy setters, while absent keys leave the column unchanged. For
     * example, with update true, {"id":7,"tripId":3} on existing row 7 changes only tripId to 3.
     */
    @SuppressWarnings("cast")
    public static TripTicketDbModel createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
            throws JSONException {
        // The capacity is 1 because insurance is the only field this method ever excludes.
        final List<String> excludeFields = new ArrayList<>(1);
        ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxy obj = null;
        if (update) {
            Table table = realm.getTable(TripTicketDbModel.class);
            TripTicketDbModelColumnInfo columnInfo = (TripTicketDbModelColumnInfo) realm.getSchema().getColumnInfo(TripTicketDbModel.class);
            long pkColumnIndex = columnInfo.idIndex;
            long rowIndex = Table.NO_MATCH;
            // JSONObject.isNull is true both for an explicit null and for a missing key. In either
            // case rowIndex stays NO_MATCH and the create path below runs.
            if (!json.isNull("id")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("id"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // The existing row is wrapped with default values disabled, so the model's
                    // field initializers cannot overwrite stored values. The finally block clears
                    // the thread-local context even if construction throws.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(TripTicketDbModel.class), false, Collections.<String> emptyList());
                    obj = new io.realm.ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        // Reached when update is false or when no row has this id.
        if (obj == null) {
            // Excluding insurance stops the default initialization during createObjectInternal
            // from writing the model's own list. The JSON list is applied further down instead.
            if (json.has("insurance")) {
                excludeFields.add("insurance");
            }
            if (json.has("id")) {
                if (json.isNull("id")) {
                    obj = (io.realm.ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxy) realm.createObjectInternal(TripTicketDbModel.class, null, true, excludeFields);
                } else {
                    // The new row is created with default values accepted, so the model's
                    // initializers write their defaults, except for the excluded fields. JSON keys
                    // processed later overwrite them.
                    obj = (io.realm.ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxy) realm.createObjectInternal(TripTicketDbModel.class, json.getLong("id"), true, excludeFields);
                }
            } else {
                // The id key is mandatory for creation. With update true, a missing id also ends
                // here, because the lookup above never ran.
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
            }
        }
        // Later writes go through the interface, so they use this proxy's setters and reach the
        // row directly.
        ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface objProxy = (ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) obj;
        if (json.has("tripId")) {
            if (json.isNull("tripId")) {
                // Required integer columns reject a JSON null before any setter is called for that
                // key. The row has already been obtained by then, and keys processed earlier have
                // already been written.
                throw new IllegalArgumentException("Trying to set non-nullable field 'tripId' to null.");
            } else {
                // org.json getLong converts the stored JSON number to a long before it is passed
                // to the setter.
                objProxy.realmSet$tripId((long) json.getLong("tripId"));
            }
        }
        if (json.has("passengerId")) {
            if (json.isNull("passengerId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'passengerId' to null.");
            } else {
                objProxy.realmSet$passengerId((long) json.getLong("passengerId"));
            }
        }
        if (json.has("carriageNum")) {
            if (json.isNull("carriageNum")) {
                // For a nullable string, a JSON null clears the column.
                objProxy.realmSet$carriageNum(null);
            } else {
                objProxy.realmSet$carriageNum((java.lang.String) json.getString("carriageNum"));
            }
        }
        if (json.has("carriageType")) {
            if (json.isNull("carriageType")) {
                objProxy.realmSet$carriageType(null);
            } else {
                objProxy.realmSet$carriageType((java.lang.String) json.getString("carriageType"));
            }
        }
        if (json.has("placeNum")) {
            if (json.isNull("placeNum")) {
                objProxy.realmSet$placeNum(null);
            } else {
                objProxy.realmSet$placeNum((java.lang.String) json.getString("placeNum"));
            }
        }
        if (json.has("placeType")) {
            if (json.isNull("placeType")) {
                objProxy.realmSet$placeType(null);
            } else {
                objProxy.realmSet$placeType((java.lang.String) json.getString("placeType"));
            }
        }
        if (json.has("serviceClass")) {
            if (json.isNull("serviceClass")) {
                objProxy.realmSet$serviceClass(null);
            } else {
                objProxy.realmSet$serviceClass((java.lang.String) json.getString("serviceClass"));
            }
        }
        if (json.has("carrier")) {
            if (json.isNull("carrier")) {
                objProxy.realmSet$carrier(null);
            } else {
                objProxy.realmSet$carrier((java.lang.String) json.getString("carrier"));
            }
        }
        if (json.has("cabinGenderKind")) {
            if (json.isNull("cabinGenderKind")) {
                objProxy.realmSet$cabinGenderKind(null);
            } else {
                objProxy.realmSet$cabinGenderKind((java.lang.String) json.getString("cabinGenderKind"));
            }
        }
        if (json.has("ett")) {
            if (json.isNull("ett")) {
                // For required strings the JSON null is passed straight on, and realmSet$ett
                // throws IllegalArgumentException itself.
                objProxy.realmSet$ett(null);
            } else {
                objProxy.realmSet$ett((java.lang.String) json.getString("ett"));
            }
        }
        if (json.has("ticketCode")) {
            if (json.isNull("ticketCode")) {
                objProxy.realmSet$ticketCode(null);
            } else {
                objProxy.realmSet$ticketCode((java.lang.String) json.getString("ticketCode"));
            }
        }
        if (json.has("ticketTypeText")) {
            if (json.isNull("ticketTypeText")) {
                objProxy.realmSet$ticketTypeText(null);
            } else {
                objProxy.realmSet$ticketTypeText((java.lang.String) json.getString("ticketTypeText"));
            }
        }
        if (json.has("tariffName")) {
            if (json.isNull("tariffName")) {
                objProxy.realmSet$tariffName(null);
            } else {
                objProxy.realmSet$tariffName((java.lang.String) json.getString("tariffName"));
            }
        }
        if (json.has("cost")) {
            if (json.isNull("cost")) {
                // For example, {"id":5,"cost":null} creates or finds row 5 and writes every
                // earlier key before this throw. Whether those writes persist depends on the
                // caller's write transaction.
                throw new IllegalArgumentException("Trying to set non-nullable field 'cost' to null.");
            } else {
                objProxy.realmSet$cost((double) json.getDouble("cost"));
            }
        }
        if (json.has("commission")) {
            if (json.isNull("commission")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'commission' to null.");
            } else {
                objProxy.realmSet$commission((double) json.getDouble("commission"));
            }
        }
        if (json.has("rejectBedding")) {
            if (json.isNull("rejectBedding")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'rejectBedding' to null.");
            } else {
                // The value is read as an int and widened to long by the setter for storage.
                objProxy.realmSet$rejectBedding((int) json.getInt("rejectBedding"));
            }
        }
        // Unlike the scalar fields, this call runs whether or not the key is present. The helper
        // receives the JSON and the key name and writes into the list returned by the getter.
        ProxyUtils.setRealmListWithJsonObject(objProxy.realmGet$insurance(), json, "insurance");
        if (json.has("discountType")) {
            if (json.isNull("discountType")) {
                objProxy.realmSet$discountType(null);
            } else {
                objProxy.realmSet$discountType((java.lang.String) json.getString("discountType"));
            }
        }
        if (json.has("discountDesc")) {
            if (json.isNull("discountDesc")) {
                objProxy.realmSet$discountDesc(null);
            } else {
                objProxy.realmSet$discountDesc((java.lang.String) json.getString("discountDesc"));
            }
        }
        if (json.has("transitDocument")) {
            if (json.isNull("transitDocument")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'transitDocument' to null.");
            } else {
                objProxy.realmSet$transitDocument((int) json.getInt("transitDocument"));
            }
        }
        if (json.has("transitPermission")) {
            if (json.isNull("transitPermission")) {
                objProxy.realmSet$transitPermission(null);
            } else {
                objProxy.realmSet$transitPermission((java.lang.String) json.getString("transitPermission"));
            }
        }
        if (json.has("hasElectronicRegistration")) {
            if (json.isNull("hasElectronicRegistration")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'hasElectronicRegistration' to null.");
            } else {
                objProxy.realmSet$hasElectronicRegistration((int) json.getInt("hasElectronicRegistration"));
            }
        }
        if (json.has("electronicRegistration")) {
            if (json.isNull("electronicRegistration")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'electronicRegistration' to null.");
            } else {
                objProxy.realmSet$electronicRegistration((int) json.getInt("electronicRegistration"));
            }
        }
        if (json.has("electronicRegistrationStatus")) {
            if (json.isNull("electronicRegistrationStatus")) {
                objProxy.realmSet$electronicRegistrationStatus(null);
            } else {
                objProxy.realmSet$electronicRegistrationStatus((java.lang.String) json.getString("electronicRegistrationStatus"));
            }
        }
        if (json.has("returned")) {
            if (json.isNull("returned")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'returned' to null.");
            } else {
                objProxy.realmSet$returned((int) json.getInt("returned"));
            }
        }
        if (json.has("returnedOrderItemId")) {
            if (json.isNull("returnedOrderItemId")) {
                objProxy.realmSet$returnedOrderItemId(null);
            } else {
                objProxy.realmSet$returnedOrderItemId((java.lang.String) json.getString("returnedOrderItemId"));
            }
        }
        if (json.has("canReturn")) {
            if (json.isNull("canReturn")) {
                objProxy.realmSet$canReturn(null);
            } else {
                // A JSON null clears canReturn, and a number is stored as its int value.
                objProxy.realmSet$canReturn((int) json.getInt("canReturn"));
            }
        }
        if (json.has("returnInProcess")) {
            if (json.isNull("returnInProcess")) {
                objProxy.realmSet$returnInProcess(null);
            } else {
                objProxy.realmSet$returnInProcess((int) json.getInt("returnInProcess"));
            }
        }
        if (json.has("blankIds")) {
            if (json.isNull("blankIds")) {
                objProxy.realmSet$blankIds(null);
            } else {
                objProxy.realmSet$blankIds((java.lang.String) json.getString("blankIds"));
            }
        }
        // Returns the proxy, typed as the model class.
        return obj;
    }

    /**
     * Reads one JSON object token by token into a plain TripTicketDbModel, then copies it into the
     * Realm with copyToRealm. While parsing, the object is unmanaged, so its setters are those of
     * TripTicketDbModel and not of this proxy. This proxy's primary-key guard and null checks
     * therefore do not run until the copy.
     */
    @SuppressWarnings("cast")
    public static TripTicketDbModel createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        // Records whether id appeared, because a primitive long field cannot show that it is
        // absent.
        boolean jsonHasPrimaryKey = false;
        TripTicketDbModel obj = new TripTicketDbModel();
        ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface objProxy = (ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before the throw, so the reader has moved past
                    // the value when the exception propagates.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'id' to null.");
                } else {
                    objProxy.realmSet$id((long) reader.nextLong());
                }
                // Set only after a non-null id has been read.
                jsonHasPrimaryKey = true;
            } else if (name.equals("tripId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'tripId' to null.");
                } else {
                    objProxy.realmSet$tripId((long) reader.nextLong());
                }
            } else if (name.equals("passengerId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'passengerId' to null.");
                } else {
                    objProxy.realmSet$passengerId((long) reader.nextLong());
                }
            } else if (name.equals("carriageNum")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$carriageNum(null);
                } else {
                    objProxy.realmSet$carriageNum((java.lang.String) reader.nextString());
                }
            } else if (name.equals("carriageType")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$carriageType(null);
                } else {
                    objProxy.realmSet$carriageType((java.lang.String) reader.nextString());
                }
            } else if (name.equals("placeNum")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$placeNum(null);
                } else {
                    objProxy.realmSet$placeNum((java.lang.String) reader.nextString());
                }
            } else if (name.equals("placeType")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$placeType(null);
                } else {
                    objProxy.realmSet$placeType((java.lang.String) reader.nextString());
                }
            } else if (name.equals("serviceClass")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$serviceClass(null);
                } else {
                    objProxy.realmSet$serviceClass((java.lang.String) reader.nextString());
                }
            } else if (name.equals("carrier")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$carrier(null);
                } else {
                    objProxy.realmSet$carrier((java.lang.String) reader.nextString());
                }
            } else if (name.equals("cabinGenderKind")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$cabinGenderKind(null);
                } else {
                    objProxy.realmSet$cabinGenderKind((java.lang.String) reader.nextString());
                }
            } else if (name.equals("ett")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // ett has no null check while streaming. A null stays in the unmanaged object
                    // until copyToRealm writes it to the required column.
                    objProxy.realmSet$ett(null);
                } else {
                    objProxy.realmSet$ett((java.lang.String) reader.nextString());
                }
            } else if (name.equals("ticketCode")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$ticketCode(null);
                } else {
                    objProxy.realmSet$ticketCode((java.lang.String) reader.nextString());
                }
            } else if (name.equals("ticketTypeText")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$ticketTypeText(null);
                } else {
                    objProxy.realmSet$ticketTypeText((java.lang.String) reader.nextString());
                }
            } else if (name.equals("tariffName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$tariffName(null);
                } else {
                    objProxy.realmSet$tariffName((java.lang.String) reader.nextString());
                }
            } else if (name.equals("cost")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // A null cost is rejected during parsing, before copyToRealm runs, so nothing
                    // from this JSON object has been written yet. This differs from the JSONObject
                    // path.
                    throw new IllegalArgumentException("Trying to set non-nullable field 'cost' to null.");
                } else {
                    objProxy.realmSet$cost((double) reader.nextDouble());
                }
            } else if (name.equals("commission")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'commission' to null.");
                } else {
                    objProxy.realmSet$commission((double) reader.nextDouble());
                }
            } else if (name.equals("rejectBedding")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'rejectBedding' to null.");
                } else {
                    // JsonReader.nextInt throws NumberFormatException for a value that is not an
                    // int, such as 1.5.
                    objProxy.realmSet$rejectBedding((int) reader.nextInt());
                }
            } else if (name.equals("insurance")) {
                // The helper consumes the whole insurance array and returns a list that replaces
                // the model's list.
                objProxy.realmSet$insurance(ProxyUtils.createRealmListWithJsonStream(Long.class, reader));
            } else if (name.equals("discountType")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$discountType(null);
                } else {
                    objProxy.realmSet$discountType((java.lang.String) reader.nextString());
                }
            } else if (name.equals("discountDesc")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$discountDesc(null);
                } else {
                    objProxy.realmSet$discountDesc((java.lang.String) reader.nextString());
                }
            } else if (name.equals("transitDocument")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'transitDocument' to null.");
                } else {
                    objProxy.realmSet$transitDocument((int) reader.nextInt());
                }
            } else if (name.equals("transitPermission")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$transitPermission(null);
                } else {
                    objProxy.realmSet$transitPermission((java.lang.String) reader.nextString());
                }
            } else if (name.equals("hasElectronicRegistration")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'hasElectronicRegistration' to null.");
                } else {
                    objProxy.realmSet$hasElectronicRegistration((int) reader.nextInt());
                }
            } else if (name.equals("electronicRegistration")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'electronicRegistration' to null.");
                } else {
                    objProxy.realmSet$electronicRegistration((int) reader.nextInt());
                }
            } else if (name.equals("electronicRegistrationStatus")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$electronicRegistrationStatus(null);
                } else {
                    objProxy.realmSet$electronicRegistrationStatus((java.lang.String) reader.nextString());
                }
            } else if (name.equals("returned")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'returned' to null.");
                } else {
                    objProxy.realmSet$returned((int) reader.nextInt());
                }
            } else if (name.equals("returnedOrderItemId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$returnedOrderItemId(null);
                } else {
                    objProxy.realmSet$returnedOrderItemId((java.lang.String) reader.nextString());
                }
            } else if (name.equals("canReturn")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$canReturn(null);
                } else {
                    // canReturn accepts JSON null in the stream as well, leaving the Integer field
                    // null.
                    objProxy.realmSet$canReturn((int) reader.nextInt());
                }
            } else if (name.equals("returnInProcess")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$returnInProcess(null);
                } else {
                    objProxy.realmSet$returnInProcess((int) reader.nextInt());
                }
            } else if (name.equals("blankIds")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$blankIds(null);
                } else {
                    objProxy.realmSet$blankIds((java.lang.String) reader.nextString());
                }
            } else {
                // Unknown keys are skipped together with their whole value, nested objects
                // included, so extra fields in the input are tolerated.
                reader.skipValue();
            }
        }
        reader.endObject();
        // The check comes after endObject, so the closing brace has already been read when a
        // missing id is reported.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        // The managed copy is returned, while obj itself stays unmanaged.
        return realm.copyToRealm(obj);
    }

    private static ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Ignore default values
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // An empty exclude list is enough here because default values are not accepted at all for
        // this row.
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(TripTicketDbModel.class), false, Collections.<String>emptyList());
        io.realm.ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxy obj = new io.realm.ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxy();
        // Clearing the context ensures that a later proxy construction on this thread cannot pick
        // up this row.
        objectContext.clear();
        return obj;
    }

    /**
     * Decides whether object is returned unchanged, merged into an existing row with the same id,
     * or copied into a new row.
     */
    public static TripTicketDbModel copyOrUpdate(Realm realm, TripTicketDbModelColumnInfo columnInfo, TripTicketDbModel object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            final RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            // Only a managed proxy has a non-null Realm, so unmanaged models skip this block.
            if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = ((RealmObjectProxy)cachedRealmObject).realmGet$proxyState().getRealm$realm();
                if (otherRealm.threadId != realm.threadId) {
                    // Managed objects that belong to a Realm instance on another thread are
                    // rejected outright.
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // On the same thread and in the same file the object already lives here, so it is
                // returned without copying. A managed object from a different file falls through
                // and is copied like an unmanaged one.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        // The cache maps source objects already handled in this operation to their managed
        // counterparts, so one source object yields one row.
        RealmObjectProxy cachedProxy = cache.get(object);
        if (cachedProxy != null) {
            return (TripTicketDbModel) cachedProxy;
        }
        TripTicketDbModel realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(TripTicketDbModel.class);
            long pkColumnIndex = columnInfo.idIndex;
            // The id is read from the source object and searched for in the primary key column.
            long rowIndex = table.findFirstLong(pkColumnIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$id());
            if (rowIndex == Table.NO_MATCH) {
                // With no existing row, the method falls back to copy, which creates a row.
                canUpdate = false;
            } else {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // This builds the proxy the same way newProxyInstance does, but inside
                    // try/finally. The proxy is cached before update runs.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }
        // For example, with update true and an existing row with id 12, update writes every field
        // onto row 12. With update false, copy runs.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Creates one new row from all 30 fields of newObject in a single builder pass and returns a
     * proxy for it.
     */
    public static TripTicketDbModel copy(Realm realm, TripTicketDbModelColumnInfo columnInfo, TripTicketDbModel newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (TripTicketDbModel) cachedRealmObject;
        }

        ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface unmanagedSource = (ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) newObject;

        Table table = realm.getTable(TripTicketDbModel.class);
        // The builder collects values keyed by column index and is sized by maxColumnIndexValue.
        // The caller's flags are passed through unchanged.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.idIndex, unmanagedSource.realmGet$id());
        builder.addInteger(columnInfo.tripIdIndex, unmanagedSource.realmGet$tripId());
        builder.addInteger(columnInfo.passengerIdIndex, unmanagedSource.realmGet$passengerId());
        builder.addString(columnInfo.carriageNumIndex, unmanagedSource.realmGet$carriageNum());
        builder.addString(columnInfo.carriageTypeIndex, unmanagedSource.realmGet$carriageType());
        builder.addString(columnInfo.placeNumIndex, unmanagedSource.realmGet$placeNum());
        builder.addString(columnInfo.placeTypeIndex, unmanagedSource.realmGet$placeType());
        builder.addString(columnInfo.serviceClassIndex, unmanagedSource.realmGet$serviceClass());
        builder.addString(columnInfo.carrierIndex, unmanagedSource.realmGet$carrier());
        builder.addString(columnInfo.cabinGenderKindIndex, unmanagedSource.realmGet$cabinGenderKind());
        builder.addString(columnInfo.ettIndex, unmanagedSource.realmGet$ett());
        builder.addString(columnInfo.ticketCodeIndex, unmanagedSource.realmGet$ticketCode());
        builder.addString(columnInfo.ticketTypeTextIndex, unmanagedSource.realmGet$ticketTypeText());
        builder.addString(columnInfo.tariffNameIndex, unmanagedSource.realmGet$tariffName());
        builder.addDouble(columnInfo.costIndex, unmanagedSource.realmGet$cost());
        builder.addDouble(columnInfo.commissionIndex, unmanagedSource.realmGet$commission());
        builder.addInteger(columnInfo.rejectBeddingIndex, unmanagedSource.realmGet$rejectBedding());
        // addLongList adds the insurance elements in order as part of the same row creation.
        builder.addLongList(columnInfo.insuranceIndex, unmanagedSource.realmGet$insurance());
        builder.addString(columnInfo.discountTypeIndex, unmanagedSource.realmGet$discountType());
        builder.addString(columnInfo.discountDescIndex, unmanagedSource.realmGet$discountDesc());
        builder.addInteger(columnInfo.transitDocumentIndex, unmanagedSource.realmGet$transitDocument());
        builder.addString(columnInfo.transitPermissionIndex, unmanagedSource.realmGet$transitPermission());
        builder.addInteger(columnInfo.hasElectronicRegistrationIndex, unmanagedSource.realmGet$hasElectronicRegistration());
        builder.addInteger(columnInfo.electronicRegistrationIndex, unmanagedSource.realmGet$electronicRegistration());
        builder.addString(columnInfo.electronicRegistrationStatusIndex, unmanagedSource.realmGet$electronicRegistrationStatus());
        builder.addInteger(columnInfo.returnedIndex, unmanagedSource.realmGet$returned());
        builder.addString(columnInfo.returnedOrderItemIdIndex, unmanagedSource.realmGet$returnedOrderItemId());
        // The boxed Integer is passed as it is, so a null canReturn reaches the builder as null.
        builder.addInteger(columnInfo.canReturnIndex, unmanagedSource.realmGet$canReturn());
        builder.addInteger(columnInfo.returnInProcessIndex, unmanagedSource.realmGet$returnInProcess());
        builder.addString(columnInfo.blankIdsIndex, unmanagedSource.realmGet$blankIds());

        // All collected values, id included, go into one new row. The returned Row is then wrapped
        // in a proxy.
        Row row = builder.createNewObject();
        io.realm.ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        // Cached after creation, so a later reference to the same newObject in this operation gets
        // this proxy back through the checks at the top of copy and copyOrUpdate.
        cache.put(newObject, realmObjectCopy);

        return realmObjectCopy;
    }

    /**
     * Writes one object straight into the table through native setters, without creating a proxy,
     * and returns its row index. An id that is already present raises a duplicate primary key
     * exception instead of an update.
     */
    public static long insert(Realm realm, TripTicketDbModel object, Map<RealmModel, Long> cache) {
        // A managed object from the same file already has a row, so its index is returned and
        // nothing is written.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(TripTicketDbModel.class);
        // The native table pointer is fetched once and reused by every setter below.
        long tableNativePtr = table.getNativePtr();
        TripTicketDbModelColumnInfo columnInfo = (TripTicketDbModelColumnInfo) realm.getSchema().getColumnInfo(TripTicketDbModel.class);
        long pkColumnIndex = columnInfo.idIndex;
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$id();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$id());
        }
        if (rowIndex == Table.NO_MATCH) {
            // createRowWithPrimaryKey creates the row with the id already set, so the id column is
            // not written again below.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$id());
        } else {
            // insert never overwrites. Finding the id means a duplicate, which is reported
            // together with the id value.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Registered before the fields are written. The cache value is the row index.
        cache.put(object, rowIndex);
        // The final false marks these as ordinary writes, not default-value writes.
        Table.nativeSetLong(tableNativePtr, columnInfo.tripIdIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$tripId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.passengerIdIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$passengerId(), false);
        String realmGet$carriageNum = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$carriageNum();
        // A null string is not written, so the new row keeps the value the column was created
        // with.
        if (realmGet$carriageNum != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carriageNumIndex, rowIndex, realmGet$carriageNum, false);
        }
        String realmGet$carriageType = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$carriageType();
        if (realmGet$carriageType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carriageTypeIndex, rowIndex, realmGet$carriageType, false);
        }
        String realmGet$placeNum = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$placeNum();
        if (realmGet$placeNum != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.placeNumIndex, rowIndex, realmGet$placeNum, false);
        }
        String realmGet$placeType = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$placeType();
        if (realmGet$placeType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.placeTypeIndex, rowIndex, realmGet$placeType, false);
        }
        String realmGet$serviceClass = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$serviceClass();
        if (realmGet$serviceClass != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.serviceClassIndex, rowIndex, realmGet$serviceClass, false);
        }
        String realmGet$carrier = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$carrier();
        if (realmGet$carrier != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carrierIndex, rowIndex, realmGet$carrier, false);
        }
        String realmGet$cabinGenderKind = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$cabinGenderKind();
        if (realmGet$cabinGenderKind != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cabinGenderKindIndex, rowIndex, realmGet$cabinGenderKind, false);
        }
        String realmGet$ett = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$ett();
        if (realmGet$ett != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.ettIndex, rowIndex, realmGet$ett, false);
        }
        String realmGet$ticketCode = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$ticketCode();
        if (realmGet$ticketCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.ticketCodeIndex, rowIndex, realmGet$ticketCode, false);
        }
        String realmGet$ticketTypeText = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$ticketTypeText();
        if (realmGet$ticketTypeText != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.ticketTypeTextIndex, rowIndex, realmGet$ticketTypeText, false);
        }
        String realmGet$tariffName = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$tariffName();
        if (realmGet$tariffName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tariffNameIndex, rowIndex, realmGet$tariffName, false);
        }
        // cost and commission are always written, including 0.0.
        Table.nativeSetDouble(tableNativePtr, columnInfo.costIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$cost(), false);
        Table.nativeSetDouble(tableNativePtr, columnInfo.commissionIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$commission(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.rejectBeddingIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$rejectBedding(), false);
        RealmList<Long> insuranceList = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$insurance();
        // The list is appended only when it is non-null. The row is new, so nothing needs clearing
        // first.
        if (insuranceList != null) {
            // The OsList is opened on the new row's list column directly, without going through a
            // proxy.
            OsList insuranceOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.insuranceIndex);
            for (Long insuranceItem : insuranceList) {
                if (insuranceItem == null) {
                    insuranceOsList.addNull();
                } else {
                    insuranceOsList.addLong(insuranceItem);
                }
            }
        }
        String realmGet$discountType = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$discountType();
        if (realmGet$discountType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.discountTypeIndex, rowIndex, realmGet$discountType, false);
        }
        String realmGet$discountDesc = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$discountDesc();
        if (realmGet$discountDesc != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.discountDescIndex, rowIndex, realmGet$discountDesc, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.transitDocumentIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$transitDocument(), false);
        String realmGet$transitPermission = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$transitPermission();
        if (realmGet$transitPermission != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.transitPermissionIndex, rowIndex, realmGet$transitPermission, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.hasElectronicRegistrationIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$hasElectronicRegistration(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.electronicRegistrationIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$electronicRegistration(), false);
        String realmGet$electronicRegistrationStatus = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$electronicRegistrationStatus();
        if (realmGet$electronicRegistrationStatus != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.electronicRegistrationStatusIndex, rowIndex, realmGet$electronicRegistrationStatus, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.returnedIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$returned(), false);
        String realmGet$returnedOrderItemId = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$returnedOrderItemId();
        if (realmGet$returnedOrderItemId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.returnedOrderItemIdIndex, rowIndex, realmGet$returnedOrderItemId, false);
        }
        Integer realmGet$canReturn = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$canReturn();
        // Only a non-null canReturn is written; a null leaves the column as it was created.
        if (realmGet$canReturn != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.canReturnIndex, rowIndex, realmGet$canReturn, false);
        }
        Integer realmGet$returnInProcess = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$returnInProcess();
        if (realmGet$returnInProcess != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.returnInProcessIndex, rowIndex, realmGet$returnInProcess, false);
        }
        String realmGet$blankIds = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$blankIds();
        if (realmGet$blankIds != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.blankIdsIndex, rowIndex, realmGet$blankIds, false);
        }
        return rowIndex;
    }

    /**
     * Does the same per-object work as the single insert, but looks up the table, native pointer
     * and column info once for the whole iterator.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(TripTicketDbModel.class);
        long tableNativePtr = table.getNativePtr();
        TripTicketDbModelColumnInfo columnInfo = (TripTicketDbModelColumnInfo) realm.getSchema().getColumnInfo(TripTicketDbModel.class);
        long pkColumnIndex = columnInfo.idIndex;
        TripTicketDbModel object = null;
        while (objects.hasNext()) {
            object = (TripTicketDbModel) objects.next();
            // An object already in the cache was written earlier, in this call or by the caller,
            // so it is skipped. Passing the same instance twice writes it once.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // A managed object from the same file is only recorded by its existing row
                    // index, not rewritten.
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$id();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$id());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$id());
                } else {
                    // Two different instances carrying the same id make the second one fail here,
                    // after the first has been written.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.tripIdIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$tripId(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.passengerIdIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$passengerId(), false);
                String realmGet$carriageNum = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$carriageNum();
                if (realmGet$carriageNum != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carriageNumIndex, rowIndex, realmGet$carriageNum, false);
                }
                String realmGet$carriageType = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$carriageType();
                if (realmGet$carriageType != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carriageTypeIndex, rowIndex, realmGet$carriageType, false);
                }
                String realmGet$placeNum = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$placeNum();
                if (realmGet$placeNum != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.placeNumIndex, rowIndex, realmGet$placeNum, false);
                }
                String realmGet$placeType = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$placeType();
                if (realmGet$placeType != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.placeTypeIndex, rowIndex, realmGet$placeType, false);
                }
                String realmGet$serviceClass = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$serviceClass();
                if (realmGet$serviceClass != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.serviceClassIndex, rowIndex, realmGet$serviceClass, false);
                }
                String realmGet$carrier = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$carrier();
                if (realmGet$carrier != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carrierIndex, rowIndex, realmGet$carrier, false);
                }
                String realmGet$cabinGenderKind = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$cabinGenderKind();
                if (realmGet$cabinGenderKind != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.cabinGenderKindIndex, rowIndex, realmGet$cabinGenderKind, false);
                }
                String realmGet$ett = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$ett();
                if (realmGet$ett != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.ettIndex, rowIndex, realmGet$ett, false);
                }
                String realmGet$ticketCode = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$ticketCode();
                if (realmGet$ticketCode != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.ticketCodeIndex, rowIndex, realmGet$ticketCode, false);
                }
                String realmGet$ticketTypeText = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$ticketTypeText();
                if (realmGet$ticketTypeText != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.ticketTypeTextIndex, rowIndex, realmGet$ticketTypeText, false);
                }
                String realmGet$tariffName = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$tariffName();
                if (realmGet$tariffName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.tariffNameIndex, rowIndex, realmGet$tariffName, false);
                }
                Table.nativeSetDouble(tableNativePtr, columnInfo.costIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$cost(), false);
                Table.nativeSetDouble(tableNativePtr, columnInfo.commissionIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$commission(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.rejectBeddingIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$rejectBedding(), false);
                RealmList<Long> insuranceList = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$insurance();
                if (insuranceList != null) {
                    OsList insuranceOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.insuranceIndex);
                    for (Long insuranceItem : insuranceList) {
                        if (insuranceItem == null) {
                            insuranceOsList.addNull();
                        } else {
                            insuranceOsList.addLong(insuranceItem);
                        }
                    }
                }
                String realmGet$discountType = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$discountType();
                if (realmGet$discountType != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.discountTypeIndex, rowIndex, realmGet$discountType, false);
                }
                String realmGet$discountDesc = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$discountDesc();
                if (realmGet$discountDesc != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.discountDescIndex, rowIndex, realmGet$discountDesc, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.transitDocumentIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$transitDocument(), false);
                String realmGet$transitPermission = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$transitPermission();
                if (realmGet$transitPermission != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.transitPermissionIndex, rowIndex, realmGet$transitPermission, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.hasElectronicRegistrationIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$hasElectronicRegistration(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.electronicRegistrationIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$electronicRegistration(), false);
                String realmGet$electronicRegistrationStatus = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$electronicRegistrationStatus();
                if (realmGet$electronicRegistrationStatus != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.electronicRegistrationStatusIndex, rowIndex, realmGet$electronicRegistrationStatus, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.returnedIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$returned(), false);
                String realmGet$returnedOrderItemId = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$returnedOrderItemId();
                if (realmGet$returnedOrderItemId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.returnedOrderItemIdIndex, rowIndex, realmGet$returnedOrderItemId, false);
                }
                Integer realmGet$canReturn = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$canReturn();
                if (realmGet$canReturn != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.canReturnIndex, rowIndex, realmGet$canReturn, false);
                }
                Integer realmGet$returnInProcess = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$returnInProcess();
                if (realmGet$returnInProcess != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.returnInProcessIndex, rowIndex, realmGet$returnInProcess, false);
                }
                String realmGet$blankIds = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$blankIds();
                if (realmGet$blankIds != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.blankIdsIndex, rowIndex, realmGet$blankIds, false);
                }
            }
        }
    }

    /**
     * Like insert, but an existing row with the same id is reused and every column overwritten, so
     * no duplicate exception is raised.
     */
    public static long insertOrUpdate(Realm realm, TripTicketDbModel object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(TripTicketDbModel.class);
        long tableNativePtr = table.getNativePtr();
        TripTicketDbModelColumnInfo columnInfo = (TripTicketDbModelColumnInfo) realm.getSchema().getColumnInfo(TripTicketDbModel.class);
        long pkColumnIndex = columnInfo.idIndex;
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$id();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$id());
        }
        // There is no duplicate check: a found row is simply written over, and a new row is
        // created only when the id is absent.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$id());
        }
        cache.put(object, rowIndex);
        // Required integer and double columns are always written, so an update replaces them too.
        Table.nativeSetLong(tableNativePtr, columnInfo.tripIdIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$tripId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.passengerIdIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$passengerId(), false);
        String realmGet$carriageNum = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$carriageNum();
        if (realmGet$carriageNum != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carriageNumIndex, rowIndex, realmGet$carriageNum, false);
        } else {
            // null is written explicitly, so a value stored earlier in an existing row is cleared.
            // For example, if row 9 held a carrier string and the incoming object with id 9 has
            // carrier null, the column ends up null.
            Table.nativeSetNull(tableNativePtr, columnInfo.carriageNumIndex, rowIndex, false);
        }
        String realmGet$carriageType = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$carriageType();
        if (realmGet$carriageType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carriageTypeIndex, rowIndex, realmGet$carriageType, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.carriageTypeIndex, rowIndex, false);
        }
        String realmGet$placeNum = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$placeNum();
        if (realmGet$placeNum != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.placeNumIndex, rowIndex, realmGet$placeNum, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.placeNumIndex, rowIndex, false);
        }
        String realmGet$placeType = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$placeType();
        if (realmGet$placeType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.placeTypeIndex, rowIndex, realmGet$placeType, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.placeTypeIndex, rowIndex, false);
        }
        String realmGet$serviceClass = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$serviceClass();
        if (realmGet$serviceClass != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.serviceClassIndex, rowIndex, realmGet$serviceClass, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.serviceClassIndex, rowIndex, false);
        }
        String realmGet$carrier = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$carrier();
        if (realmGet$carrier != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carrierIndex, rowIndex, realmGet$carrier, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.carrierIndex, rowIndex, false);
        }
        String realmGet$cabinGenderKind = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$cabinGenderKind();
        if (realmGet$cabinGenderKind != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cabinGenderKindIndex, rowIndex, realmGet$cabinGenderKind, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.cabinGenderKindIndex, rowIndex, false);
        }
        String realmGet$ett = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$ett();
        if (realmGet$ett != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.ettIndex, rowIndex, realmGet$ett, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.ettIndex, rowIndex, false);
        }
        String realmGet$ticketCode = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$ticketCode();
        if (realmGet$ticketCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.ticketCodeIndex, rowIndex, realmGet$ticketCode, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.ticketCodeIndex, rowIndex, false);
        }
        String realmGet$ticketTypeText = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$ticketTypeText();
        if (realmGet$ticketTypeText != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.ticketTypeTextIndex, rowIndex, realmGet$ticketTypeText, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.ticketTypeTextIndex, rowIndex, false);
        }
        String realmGet$tariffName = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$tariffName();
        if (realmGet$tariffName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tariffNameIndex, rowIndex, realmGet$tariffName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.tariffNameIndex, rowIndex, false);
        }
        Table.nativeSetDouble(tableNativePtr, columnInfo.costIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$cost(), false);
        Table.nativeSetDouble(tableNativePtr, columnInfo.commissionIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$commission(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.rejectBeddingIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$rejectBedding(), false);
        // The list column is emptied first because the row may already hold entries. A null list
        // on the object leaves it empty.
        OsList insuranceOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.insuranceIndex);
        insuranceOsList.removeAll();
        RealmList<Long> insuranceList = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$insurance();
        if (insuranceList != null) {
            for (Long insuranceItem : insuranceList) {
                if (insuranceItem == null) {
                    insuranceOsList.addNull();
                } else {
                    insuranceOsList.addLong(insuranceItem);
                }
            }
        }
        String realmGet$discountType = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$discountType();
        if (realmGet$discountType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.discountTypeIndex, rowIndex, realmGet$discountType, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.discountTypeIndex, rowIndex, false);
        }
        String realmGet$discountDesc = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$discountDesc();
        if (realmGet$discountDesc != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.discountDescIndex, rowIndex, realmGet$discountDesc, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.discountDescIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.transitDocumentIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$transitDocument(), false);
        String realmGet$transitPermission = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$transitPermission();
        if (realmGet$transitPermission != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.transitPermissionIndex, rowIndex, realmGet$transitPermission, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.transitPermissionIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.hasElectronicRegistrationIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$hasElectronicRegistration(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.electronicRegistrationIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$electronicRegistration(), false);
        String realmGet$electronicRegistrationStatus = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$electronicRegistrationStatus();
        if (realmGet$electronicRegistrationStatus != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.electronicRegistrationStatusIndex, rowIndex, realmGet$electronicRegistrationStatus, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.electronicRegistrationStatusIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.returnedIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$returned(), false);
        String realmGet$returnedOrderItemId = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$returnedOrderItemId();
        if (realmGet$returnedOrderItemId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.returnedOrderItemIdIndex, rowIndex, realmGet$returnedOrderItemId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.returnedOrderItemIdIndex, rowIndex, false);
        }
        Integer realmGet$canReturn = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$canReturn();
        // The Integer is unboxed to long only on this branch; the else branch writes a null
        // instead.
        if (realmGet$canReturn != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.canReturnIndex, rowIndex, realmGet$canReturn, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.canReturnIndex, rowIndex, false);
        }
        Integer realmGet$returnInProcess = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$returnInProcess();
        if (realmGet$returnInProcess != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.returnInProcessIndex, rowIndex, realmGet$returnInProcess, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.returnInProcessIndex, rowIndex, false);
        }
        String realmGet$blankIds = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$blankIds();
        if (realmGet$blankIds != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.blankIdsIndex, rowIndex, realmGet$blankIds, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.blankIdsIndex, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate. Each object not yet in the cache either reuses the row with
     * its id or gets a new row.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(TripTicketDbModel.class);
        long tableNativePtr = table.getNativePtr();
        TripTicketDbModelColumnInfo columnInfo = (TripTicketDbModelColumnInfo) realm.getSchema().getColumnInfo(TripTicketDbModel.class);
        long pkColumnIndex = columnInfo.idIndex;
        TripTicketDbModel object = null;
        while (objects.hasNext()) {
            object = (TripTicketDbModel) objects.next();
            // Cached objects are skipped, so an instance repeated in the iterator is written only
            // once.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$id();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$id());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$id());
                }
                // Registered before its fields are written, just as in the single-object form.
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.tripIdIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$tripId(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.passengerIdIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$passengerId(), false);
                String realmGet$carriageNum = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$carriageNum();
                if (realmGet$carriageNum != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carriageNumIndex, rowIndex, realmGet$carriageNum, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.carriageNumIndex, rowIndex, false);
                }
                String realmGet$carriageType = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$carriageType();
                if (realmGet$carriageType != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carriageTypeIndex, rowIndex, realmGet$carriageType, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.carriageTypeIndex, rowIndex, false);
                }
                String realmGet$placeNum = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$placeNum();
                if (realmGet$placeNum != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.placeNumIndex, rowIndex, realmGet$placeNum, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.placeNumIndex, rowIndex, false);
                }
                String realmGet$placeType = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$placeType();
                if (realmGet$placeType != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.placeTypeIndex, rowIndex, realmGet$placeType, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.placeTypeIndex, rowIndex, false);
                }
                String realmGet$serviceClass = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$serviceClass();
                if (realmGet$serviceClass != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.serviceClassIndex, rowIndex, realmGet$serviceClass, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.serviceClassIndex, rowIndex, false);
                }
                String realmGet$carrier = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$carrier();
                if (realmGet$carrier != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carrierIndex, rowIndex, realmGet$carrier, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.carrierIndex, rowIndex, false);
                }
                String realmGet$cabinGenderKind = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$cabinGenderKind();
                if (realmGet$cabinGenderKind != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.cabinGenderKindIndex, rowIndex, realmGet$cabinGenderKind, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.cabinGenderKindIndex, rowIndex, false);
                }
                String realmGet$ett = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$ett();
                if (realmGet$ett != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.ettIndex, rowIndex, realmGet$ett, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.ettIndex, rowIndex, false);
                }
                String realmGet$ticketCode = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$ticketCode();
                if (realmGet$ticketCode != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.ticketCodeIndex, rowIndex, realmGet$ticketCode, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.ticketCodeIndex, rowIndex, false);
                }
                String realmGet$ticketTypeText = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$ticketTypeText();
                if (realmGet$ticketTypeText != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.ticketTypeTextIndex, rowIndex, realmGet$ticketTypeText, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.ticketTypeTextIndex, rowIndex, false);
                }
                String realmGet$tariffName = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$tariffName();
                if (realmGet$tariffName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.tariffNameIndex, rowIndex, realmGet$tariffName, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.tariffNameIndex, rowIndex, false);
                }
                Table.nativeSetDouble(tableNativePtr, columnInfo.costIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$cost(), false);
                Table.nativeSetDouble(tableNativePtr, columnInfo.commissionIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$commission(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.rejectBeddingIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$rejectBedding(), false);
                // Each object gets its own OsList handle on its own row, and the list is cleared
                // before refilling.
                OsList insuranceOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.insuranceIndex);
                insuranceOsList.removeAll();
                RealmList<Long> insuranceList = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$insurance();
                if (insuranceList != null) {
                    for (Long insuranceItem : insuranceList) {
                        if (insuranceItem == null) {
                            insuranceOsList.addNull();
                        } else {
                            insuranceOsList.addLong(insuranceItem);
                        }
                    }
                }
                String realmGet$discountType = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$discountType();
                if (realmGet$discountType != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.discountTypeIndex, rowIndex, realmGet$discountType, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.discountTypeIndex, rowIndex, false);
                }
                String realmGet$discountDesc = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$discountDesc();
                if (realmGet$discountDesc != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.discountDescIndex, rowIndex, realmGet$discountDesc, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.discountDescIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.transitDocumentIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$transitDocument(), false);
                String realmGet$transitPermission = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$transitPermission();
                if (realmGet$transitPermission != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.transitPermissionIndex, rowIndex, realmGet$transitPermission, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.transitPermissionIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.hasElectronicRegistrationIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$hasElectronicRegistration(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.electronicRegistrationIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$electronicRegistration(), false);
                String realmGet$electronicRegistrationStatus = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$electronicRegistrationStatus();
                if (realmGet$electronicRegistrationStatus != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.electronicRegistrationStatusIndex, rowIndex, realmGet$electronicRegistrationStatus, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.electronicRegistrationStatusIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.returnedIndex, rowIndex, ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$returned(), false);
                String realmGet$returnedOrderItemId = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$returnedOrderItemId();
                if (realmGet$returnedOrderItemId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.returnedOrderItemIdIndex, rowIndex, realmGet$returnedOrderItemId, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.returnedOrderItemIdIndex, rowIndex, false);
                }
                Integer realmGet$canReturn = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$canReturn();
                if (realmGet$canReturn != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.canReturnIndex, rowIndex, realmGet$canReturn, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.canReturnIndex, rowIndex, false);
                }
                Integer realmGet$returnInProcess = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$returnInProcess();
                if (realmGet$returnInProcess != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.returnInProcessIndex, rowIndex, realmGet$returnInProcess, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.returnInProcessIndex, rowIndex, false);
                }
                String realmGet$blankIds = ((ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) object).realmGet$blankIds();
                if (realmGet$blankIds != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.blankIdsIndex, rowIndex, realmGet$blankIds, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.blankIdsIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Builds an unmanaged TripTicketDbModel that holds the current values of a managed one. The
     * depth arguments and the cache are shared with callers that walk object graphs.
     */
    public static TripTicketDbModel createDetachedCopy(TripTicketDbModel realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // For example, with maxDepth 0 a call at currentDepth 0 copies, while a call at
        // currentDepth 1 returns null. A null source also yields null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        TripTicketDbModel unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new TripTicketDbModel();
            // The cache records the depth at which each source was first copied, so one source
            // maps to one unmanaged object.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // The source was seen before at this depth or a shallower one, so the earlier copy
                // already holds every field.
                return (TripTicketDbModel) cachedObject.object;
            }
            unmanagedObject = (TripTicketDbModel) cachedObject.object;
            // For example, if the source was first copied at depth 2 and is now met at depth 1,
            // minDepth becomes 1 and the fields below are rewritten into the same instance.
            cachedObject.minDepth = currentDepth;
        }
        // The setters on unmanagedObject are those of TripTicketDbModel itself, not of this proxy,
        // so realmSet$id here does not reach the primary key exception.
        ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface unmanagedCopy = (ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) unmanagedObject;
        ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface realmSource = (ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) realmObject;
        unmanagedCopy.realmSet$id(realmSource.realmGet$id());
        unmanagedCopy.realmSet$tripId(realmSource.realmGet$tripId());
        unmanagedCopy.realmSet$passengerId(realmSource.realmGet$passengerId());
        unmanagedCopy.realmSet$carriageNum(realmSource.realmGet$carriageNum());
        unmanagedCopy.realmSet$carriageType(realmSource.realmGet$carriageType());
        unmanagedCopy.realmSet$placeNum(realmSource.realmGet$placeNum());
        unmanagedCopy.realmSet$placeType(realmSource.realmGet$placeType());
        unmanagedCopy.realmSet$serviceClass(realmSource.realmGet$serviceClass());
        unmanagedCopy.realmSet$carrier(realmSource.realmGet$carrier());
        unmanagedCopy.realmSet$cabinGenderKind(realmSource.realmGet$cabinGenderKind());
        unmanagedCopy.realmSet$ett(realmSource.realmGet$ett());
        unmanagedCopy.realmSet$ticketCode(realmSource.realmGet$ticketCode());
        unmanagedCopy.realmSet$ticketTypeText(realmSource.realmGet$ticketTypeText());
        unmanagedCopy.realmSet$tariffName(realmSource.realmGet$tariffName());
        unmanagedCopy.realmSet$cost(realmSource.realmGet$cost());
        unmanagedCopy.realmSet$commission(realmSource.realmGet$commission());
        unmanagedCopy.realmSet$rejectBedding(realmSource.realmGet$rejectBedding());

        // A fresh unmanaged list is filled with the managed list's values, so later changes to
        // either list do not affect the other.
        unmanagedCopy.realmSet$insurance(new RealmList<Long>());
        unmanagedCopy.realmGet$insurance().addAll(realmSource.realmGet$insurance());

        unmanagedCopy.realmSet$discountType(realmSource.realmGet$discountType());
        unmanagedCopy.realmSet$discountDesc(realmSource.realmGet$discountDesc());
        unmanagedCopy.realmSet$transitDocument(realmSource.realmGet$transitDocument());
        unmanagedCopy.realmSet$transitPermission(realmSource.realmGet$transitPermission());
        unmanagedCopy.realmSet$hasElectronicRegistration(realmSource.realmGet$hasElectronicRegistration());
        unmanagedCopy.realmSet$electronicRegistration(realmSource.realmGet$electronicRegistration());
        unmanagedCopy.realmSet$electronicRegistrationStatus(realmSource.realmGet$electronicRegistrationStatus());
        unmanagedCopy.realmSet$returned(realmSource.realmGet$returned());
        unmanagedCopy.realmSet$returnedOrderItemId(realmSource.realmGet$returnedOrderItemId());
        unmanagedCopy.realmSet$canReturn(realmSource.realmGet$canReturn());
        unmanagedCopy.realmSet$returnInProcess(realmSource.realmGet$returnInProcess());
        unmanagedCopy.realmSet$blankIds(realmSource.realmGet$blankIds());

        return unmanagedObject;
    }

    /**
     * Overwrites every column of the existing managed row with newObject's values in one builder
     * pass. It returns realmObject, the managed proxy, not newObject.
     */
    static TripTicketDbModel update(Realm realm, TripTicketDbModelColumnInfo columnInfo, TripTicketDbModel realmObject, TripTicketDbModel newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface realmObjectTarget = (ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) realmObject;
        ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface realmObjectSource = (ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxyInterface) newObject;
        Table table = realm.getTable(TripTicketDbModel.class);
        // Built against the same table and sized in the same way as in copy.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.idIndex, realmObjectSource.realmGet$id());
        builder.addInteger(columnInfo.tripIdIndex, realmObjectSource.realmGet$tripId());
        builder.addInteger(columnInfo.passengerIdIndex, realmObjectSource.realmGet$passengerId());
        builder.addString(columnInfo.carriageNumIndex, realmObjectSource.realmGet$carriageNum());
        builder.addString(columnInfo.carriageTypeIndex, realmObjectSource.realmGet$carriageType());
        builder.addString(columnInfo.placeNumIndex, realmObjectSource.realmGet$placeNum());
        builder.addString(columnInfo.placeTypeIndex, realmObjectSource.realmGet$placeType());
        builder.addString(columnInfo.serviceClassIndex, realmObjectSource.realmGet$serviceClass());
        builder.addString(columnInfo.carrierIndex, realmObjectSource.realmGet$carrier());
        builder.addString(columnInfo.cabinGenderKindIndex, realmObjectSource.realmGet$cabinGenderKind());
        builder.addString(columnInfo.ettIndex, realmObjectSource.realmGet$ett());
        builder.addString(columnInfo.ticketCodeIndex, realmObjectSource.realmGet$ticketCode());
        builder.addString(columnInfo.ticketTypeTextIndex, realmObjectSource.realmGet$ticketTypeText());
        builder.addString(columnInfo.tariffNameIndex, realmObjectSource.realmGet$tariffName());
        builder.addDouble(columnInfo.costIndex, realmObjectSource.realmGet$cost());
        builder.addDouble(columnInfo.commissionIndex, realmObjectSource.realmGet$commission());
        builder.addInteger(columnInfo.rejectBeddingIndex, realmObjectSource.realmGet$rejectBedding());
        // The insurance list is written from newObject's list, replacing the list stored on the
        // row.
        builder.addLongList(columnInfo.insuranceIndex, realmObjectSource.realmGet$insurance());
        builder.addString(columnInfo.discountTypeIndex, realmObjectSource.realmGet$discountType());
        builder.addString(columnInfo.discountDescIndex, realmObjectSource.realmGet$discountDesc());
        builder.addInteger(columnInfo.transitDocumentIndex, realmObjectSource.realmGet$transitDocument());
        builder.addString(columnInfo.transitPermissionIndex, realmObjectSource.realmGet$transitPermission());
        builder.addInteger(columnInfo.hasElectronicRegistrationIndex, realmObjectSource.realmGet$hasElectronicRegistration());
        builder.addInteger(columnInfo.electronicRegistrationIndex, realmObjectSource.realmGet$electronicRegistration());
        builder.addString(columnInfo.electronicRegistrationStatusIndex, realmObjectSource.realmGet$electronicRegistrationStatus());
        builder.addInteger(columnInfo.returnedIndex, realmObjectSource.realmGet$returned());
        builder.addString(columnInfo.returnedOrderItemIdIndex, realmObjectSource.realmGet$returnedOrderItemId());
        builder.addInteger(columnInfo.canReturnIndex, realmObjectSource.realmGet$canReturn());
        builder.addInteger(columnInfo.returnInProcessIndex, realmObjectSource.realmGet$returnInProcess());
        builder.addString(columnInfo.blankIdsIndex, realmObjectSource.realmGet$blankIds());

        // The id added first matches realmObject's row, because copyOrUpdate located that row by
        // this id.
        builder.updateExistingObject();
        return realmObject;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // Returns "Invalid object" when the proxy's Realm is closed or the row has been deleted,
        // instead of reading a dead row.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // For example, the output starts "TripTicketDbModel = proxy[{id:5},{tripId:3}," and
        // continues through every column in schema order.
        StringBuilder stringBuilder = new StringBuilder("TripTicketDbModel = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tripId:");
        stringBuilder.append(realmGet$tripId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{passengerId:");
        stringBuilder.append(realmGet$passengerId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{carriageNum:");
        // Nullable columns print the word null explicitly, while required strings are appended
        // exactly as read.
        stringBuilder.append(realmGet$carriageNum() != null ? realmGet$carriageNum() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{carriageType:");
        stringBuilder.append(realmGet$carriageType() != null ? realmGet$carriageType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{placeNum:");
        stringBuilder.append(realmGet$placeNum() != null ? realmGet$placeNum() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{placeType:");
        stringBuilder.append(realmGet$placeType() != null ? realmGet$placeType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{serviceClass:");
        stringBuilder.append(realmGet$serviceClass() != null ? realmGet$serviceClass() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{carrier:");
        stringBuilder.append(realmGet$carrier() != null ? realmGet$carrier() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cabinGenderKind:");
        stringBuilder.append(realmGet$cabinGenderKind() != null ? realmGet$cabinGenderKind() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ett:");
        stringBuilder.append(realmGet$ett());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ticketCode:");
        stringBuilder.append(realmGet$ticketCode());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ticketTypeText:");
        stringBuilder.append(realmGet$ticketTypeText());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tariffName:");
        stringBuilder.append(realmGet$tariffName() != null ? realmGet$tariffName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cost:");
        stringBuilder.append(realmGet$cost());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{commission:");
        stringBuilder.append(realmGet$commission());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rejectBedding:");
        stringBuilder.append(realmGet$rejectBedding());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{insurance:");
        // Only the list size is printed; for example, three entries give
        // {insurance:RealmList<Long>[3]}.
        stringBuilder.append("RealmList<Long>[").append(realmGet$insurance().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{discountType:");
        stringBuilder.append(realmGet$discountType() != null ? realmGet$discountType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{discountDesc:");
        stringBuilder.append(realmGet$discountDesc() != null ? realmGet$discountDesc() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{transitDocument:");
        stringBuilder.append(realmGet$transitDocument());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{transitPermission:");
        stringBuilder.append(realmGet$transitPermission());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{hasElectronicRegistration:");
        stringBuilder.append(realmGet$hasElectronicRegistration());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{electronicRegistration:");
        stringBuilder.append(realmGet$electronicRegistration());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{electronicRegistrationStatus:");
        stringBuilder.append(realmGet$electronicRegistrationStatus());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{returned:");
        stringBuilder.append(realmGet$returned());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{returnedOrderItemId:");
        stringBuilder.append(realmGet$returnedOrderItemId() != null ? realmGet$returnedOrderItemId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{canReturn:");
        stringBuilder.append(realmGet$canReturn() != null ? realmGet$canReturn() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{returnInProcess:");
        stringBuilder.append(realmGet$returnInProcess() != null ? realmGet$returnInProcess() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{blankIds:");
        stringBuilder.append(realmGet$blankIds() != null ? realmGet$blankIds() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the state that copyOrUpdate, insert and the other helpers inspect to tell managed
     * objects from unmanaged ones and to compare Realm paths.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        // Identity follows the storage location: the Realm path, the table name and the row index,
        // not the field values. This matches equals.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The row index is folded into an int by XOR-ing its high and low halves. For example,
        // index 5 contributes 5 ^ 0 = 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only this exact proxy class can compare equal, so an unmanaged TripTicketDbModel never
        // equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxy aTripTicketDbModel = (ru_ixmedor_data_repository_db_model_TripTicketDbModelRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aTripTicketDbModel.proxyState.getRealm$realm().getPath();
        // The comparison tolerates null: two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aTripTicketDbModel.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is compared last. Proxies on rows with identical field values but
        // different indexes are unequal.
        if (proxyState.getRow$realm().getIndex() != aTripTicketDbModel.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }
}
