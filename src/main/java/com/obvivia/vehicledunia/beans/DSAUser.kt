/*
 * Packs a DSAUser's eight string fields into an Android Parcel and rebuilds the object from one.
 * writeToParcel writes the fields in declaration order. The nested Creator, published as CREATOR,
 * reads them back in that same order.
 */
package com.obvivia.vehicledunia.beans

import android.os.Parcel
import android.os.Parcelable

data class DSAUser(
    var userId: String,
    var id: String,
    var name: String,
    var phoneNumber: String,
    var email: String,
    var city: String,
    var state: String,
    var dsaProduct: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order is the wire format: createFromParcel reads by position, so reordering or
        // adding a field here needs the matching change there.
        parcel.writeString(userId)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(phoneNumber)
        parcel.writeString(email)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeString(dsaProduct)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<DSAUser> {
        override fun createFromParcel(parcel: Parcel): DSAUser {
            // Each readString()!! throws NullPointerException if its slot holds null.
            return DSAUser(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<DSAUser?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DSAUser> = Creator()
    }

}
