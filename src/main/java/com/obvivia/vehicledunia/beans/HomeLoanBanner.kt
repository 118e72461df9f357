/*
 * Makes a banner's four strings and an optional UserInfo parcelable. The strings are written
 * first, then an int flag. Only when UserInfo is present are its fields written inline after the
 * flag. createFromParcel reads in the same sequence and uses the flag to choose between null and
 * UserInfo.CREATOR.
 */
package com.obvivia.vehicledunia.beans

import android.os.Parcel
import android.os.Parcelable

data class HomeLoanBanner(
    var bannerType: String,
    var id: String,
    var bannerImage: String,
    var isUserApplied : String,
    var userInfo: UserInfo?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(bannerType)
        dest.writeString(id)
        dest.writeString(bannerImage)
        dest.writeString(isUserApplied)
        // A leading flag marks whether userInfo follows
        val userInfo = this.userInfo
        if (userInfo==null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            // This writes UserInfo's nine strings straight into this parcel, so the reader must
            // consume them with UserInfo.CREATOR on the same parcel.
            userInfo.writeToParcel(dest, flags)
        }
    }

    class Creator : Parcelable.Creator<HomeLoanBanner> {
        override fun createFromParcel(parcel: Parcel): HomeLoanBanner {
            return HomeLoanBanner(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt()==0) null else UserInfo.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<HomeLoanBanner?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomeLoanBanner> = Creator()
    }
}
