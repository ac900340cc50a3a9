/*
 * Carries one file path string into the certificate import screen, writing it to a Parcel as a
 * single string and reading it back the same way.
 */
package com.cybozu.mobile.rw.view.setting

import android.os.Parcel
import android.os.Parcelable
import com.cybozu.mobile.slash.android.util.extension.InputParcelable

data class ImportCertificateFragmentInput(val easySettingFilePathString: String) : InputParcelable {

    companion object CREATOR : Parcelable.Creator<ImportCertificateFragmentInput> {
        override fun createFromParcel(parcel: Parcel): ImportCertificateFragmentInput {
            // This reads the one string that writeToParcel wrote; if the Parcel holds null there,
            // it throws instead of building an input.
            return ImportCertificateFragmentInput(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ImportCertificateFragmentInput?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(easySettingFilePathString)
    }
}
