/*
 * Bundles a user's contact and loan details as nine strings and makes them parcelable. The fields
 * are written in declaration order and read back by position through the nested Creator, published
 * as CREATOR. HomeLoanBanner embeds this layout inside its own parcel, so the field order here
 * affects both classes.
 */
package com.obvivia.vehicledunia.beans

import android.os.Parcel
import android.os.Parcelable

data class UserInfo(
    var userId: String,
    var id: String,
    var name: String,
    var phoneNumber: String,
    var email: String,
    var city: String,
    var state: String,
    var loanType: String,
    var loanAmount: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(phoneNumber)
        parcel.writeString(email)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeString(loanType)
        parcel.writeString(loanAmount)
    }

    override fun describeContents(): Int {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0
    }

    class Creator : Parcelable.Creator<UserInfo> {
        override fun createFromParcel(parcel: Parcel): UserInfo {
            // The nine reads must match the nine writes in writeToParcel one for one; a null slot
            // makes its !! throw NullPointerException.
            return UserInfo(
                parcel.readString()!!,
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

        override fun newArray(size: Int): Array<UserInfo?> {
            // This returns an array of the requested size with every slot null; the caller fills
            // the slots.
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserInfo> = Creator()
    }
}
