/*
 * Holds one passenger's personal, document and contact data. Gson maps the @Expose fields to their
 * snake_case JSON keys, and Android's Parcelable machinery copies the object between components.
 * The parcel constructor and writeToParcel must walk the fields in the same order with matching
 * read and write calls. CREATOR is the entry point Android uses to rebuild instances from a
 * Parcel.
 */
package ru.ixmedor.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import ru.ixmedor.data.repository.api.model.CarriageApiModel

data class PassengerModel(
    @Expose
    @SerializedName("id")
    var id: Long? = null,
    @Expose
    @SerializedName("firstname")
    var firstName: String,
    @Expose
    @SerializedName("middlename")
    var middleName: String = "",
    @Expose
    @SerializedName("lastname")
    var lastName: String,
    @Expose
    @SerializedName("birthday")
    var birthday: String,
    @Expose
    @SerializedName("sex")
    var sex: Int,
    @Expose
    @SerializedName("country")
    var country: String = "RU",
    @Expose
    @SerializedName("document_type_text")
    var documentTypeText: String,
    @Expose
    @SerializedName("document_num")
    var documentNum: String = "",
    @Expose
    @SerializedName("document_valid_till")
    var documentValidTill: String? = null,
    @Expose
    @SerializedName("ett")
    var ett: String? = null,
    @Expose
    @SerializedName("main")
    var main: Int? = null,
    @Expose
    @SerializedName("insurance")
    var insurance: Int = 0,
    @Expose
    @SerializedName("email")
    var email: String? = "",
    @Expose
    @SerializedName("phone")
    var phone: String? = "",
    @Expose
    @SerializedName("error")
    var error: String? = null,
    var transitDocument: Boolean? = null,
    var places: ArrayList<PlaceModel>? = null,
    var carriages: ArrayList<CarriageApiModel>? = null,
    @Expose
    @SerializedName("firstname_translit")
    var firstNameTranslit: String? = null,
    @Expose
    @SerializedName("middlename_translit")
    var middleNameTranslit: String? = null,
    @Expose
    @SerializedName("lastname_translit")
    var lastNameTranslit: String? = null
) : Parcelable {
    // Reads each value back in exactly the order writeToParcel wrote it. The !! reads match the
    // non-null String properties, which are always written as strings.
    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() == 1,
        parcel.createTypedArrayList(PlaceModel),
        parcel.createTypedArrayList(CarriageApiModel),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    // Boxed nullable numbers such as id and main go through writeValue, so a null survives the
    // round trip. Nullable strings rely on writeString, which also accepts null.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(firstName)
        parcel.writeString(middleName)
        parcel.writeString(lastName)
        parcel.writeString(birthday)
        parcel.writeInt(sex)
        parcel.writeString(country)
        parcel.writeString(documentTypeText)
        parcel.writeString(documentNum)
        parcel.writeString(documentValidTill)
        parcel.writeString(ett)
        parcel.writeValue(main)
        parcel.writeInt(insurance)
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeString(error)
        // Only true is stored as 1. Both null and false become 0, and the constructor reads 0 back
        // as false, so a null transitDocument comes back as false.
        parcel.writeInt(if (transitDocument == true) 1 else 0)
        // writeTypedList writes each element through PlaceModel's and CarriageApiModel's own
        // parceling. The constructor rebuilds them with createTypedArrayList, using those classes'
        // creators.
        parcel.writeTypedList(places)
        parcel.writeTypedList(carriages)
        parcel.writeString(firstNameTranslit)
        parcel.writeString(middleNameTranslit)
        parcel.writeString(lastNameTranslit)
    }

    // Returning 0 declares that the parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    /** Returns "Фамилия Имя Отчество" */
    val fullName get() = "${lastName} ${firstName} ${middleName} "

    /** Returns "Фамилия И.О." */
    val shortName get() = "$lastName ${firstName.first()}.${middleName.firstOrNull() ?: "-"}."

    // Android finds this companion by the name CREATOR to rebuild a PassengerModel from a Parcel.
    companion object CREATOR : Parcelable.Creator<PassengerModel> {
        override fun createFromParcel(parcel: Parcel): PassengerModel {
            return PassengerModel(parcel)
        }

        /**
         * Supplies an array of nulls of the requested size for Parcel to fill when it unpacks
         * arrays of passengers.
         */
        override fun newArray(size: Int): Array<PassengerModel?> {
            return arrayOfNulls(size)
        }
    }
}
